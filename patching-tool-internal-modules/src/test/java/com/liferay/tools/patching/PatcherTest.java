/*
 * Runs the tool against a laid-out 7.0.10 installation and checks exit codes and output: 0 with
 * usage text for no arguments, 3 with a configure-first message for info before any profile
 * exists, 0 for "a portal", and 1 for an unknown action.
 */
package com.liferay.tools.patching;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil.Result;
import com.liferay.tools.patching.internal.InternalTestUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class PatcherTest {

	@Test
	public void testRun() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.layOutInstallation("portal", "7.0.10");

		InternalTestUtil.registerModules();

		Result result = run();

		assertEquals(0, result.exitCode());
		assertTrue(result.output().contains("Usage: patching-tool.sh"));

		result = run("info");

		assertEquals(3, result.exitCode());
		assertTrue(
			result.output().contains(
				"The profile 'default' is not configured: default.properties " +
					"is missing or unreadable. Please run 'auto-discovery' " +
						"first."));

		// This run writes default.properties, so the default profile exists from here on.
		assertEquals(0, run("a", "portal").exitCode());
		assertTrue(new File("default.properties").exists());

		result = run("bogus");

		assertEquals(1, result.exitCode());
		assertTrue(result.output().contains("Unknown action: bogus"));
	}

}
