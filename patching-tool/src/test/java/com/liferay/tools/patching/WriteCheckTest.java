/*
 * Checks that install and revert both stop with exit code 2 when war.path names a folder that
 * cannot be written, here one that does not exist.
 */
package com.liferay.tools.patching;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil.Result;

import java.io.File;

import org.junit.jupiter.api.Test;

public class WriteCheckTest {

	@Test
	public void testUnwritableFolder() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		PatchingTestUtil.writeProfile(installation, "war.path=missing");

		// No patch is laid out, so the message comes from the write check on the profile's
		// folders.
		Result result = run("install");

		assertEquals(2, result.exitCode());
		assertTrue(result.output().contains("missing/ (war.path) is not writable"));
		// revert runs the same check and fails with the same code.
		assertEquals(2, run("revert").exitCode());
	}

}
