/*
 * Checks that store writes the installed patches' fixed issues into diff/NAME/fixed_issues.txt,
 * using default as the name unless one is given. The name _current is refused from the command
 * line but accepted when StoreAction.store is called with true.
 */
package com.liferay.tools.patching.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class StoreActionTest {

	@Test
	public void testStore() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		PatchingTestUtil.writeProfile(installation);

		assertEquals(0, run("store").exitCode());
		// With nothing installed the file is still written, but it is empty.
		assertEquals("", FileUtil.read(new File("diff/default/fixed_issues.txt")));

		PatchingTestUtil.makePatch("portal-6", "7.0.10", "LPE-1,LPE-2", 1);

		run("install");

		assertEquals(0, run("store").exitCode());
		assertEquals(
			"LPE-1,LPE-2",
			FileUtil.read(new File("diff/default/fixed_issues.txt")));

		// A second argument names the folder under diff/.
		assertEquals(0, run("store", "mine").exitCode());
		assertEquals(
			"LPE-1,LPE-2", FileUtil.read(new File("diff/mine/fixed_issues.txt")));

		assertEquals(2, run("store", "_current").exitCode());
		assertEquals(0, StoreAction.store(new String[] {"_current"}, true));
	}

}
