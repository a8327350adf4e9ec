/*
 * Checks help-internal in three cases: no argument, a known command that prints its usage, and an
 * unknown one that prints a not-available message. No installation or profile is set up.
 */
package com.liferay.tools.patching.internal.info;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.internal.InternalTestUtil;

import org.junit.jupiter.api.Test;

public class HelpInternalActionTest {

	@Test
	public void testHelpInternal() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		InternalTestUtil.registerModules();

		assertTrue(run("help-internal").output().contains("Internal actions:"));
		assertTrue(
			run("help-internal", "download").output().contains(
				"Usage: patching-tool.sh [profile] download fix-pack"));
		assertTrue(
			run("help-internal", "nope").output().contains(
				"Help is not available for command \"nope\"."));
	}

}
