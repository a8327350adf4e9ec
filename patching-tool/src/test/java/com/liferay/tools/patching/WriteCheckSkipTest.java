/*
 * Checks that skip.write.permission.check=true lets install go ahead when war.path names a folder
 * that does not exist yet. The patched file is then written there.
 */
package com.liferay.tools.patching;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

public class WriteCheckSkipTest {

	@Test
	public void testSkipWritePermissionCheck() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		// The added war.path line names a folder that is never created beforehand.
		PatchingTestUtil.writeProfile(
			installation, "war.path=missing", "skip.write.permission.check=true");
		PatchingTestUtil.makePatch(
			"portal-6", "7.0.10", "LPE-1", 1, "WAR_PATH/WEB-INF/web.xml", "x");

		assertEquals(0, run("install").exitCode());
		// The relative war.path resolves against the working folder, where install has created the
		// path.
		assertTrue(new File("missing/WEB-INF/web.xml").exists());
	}

}
