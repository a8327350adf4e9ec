/*
 * Checks that aliases lists short forms such as "if" for "install -force" and "s" for "store", and
 * that the short forms run as their commands: "i" prints the installed list and "if" installs a
 * new patch.
 */
package com.liferay.tools.patching.internal.alias;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.internal.InternalTestUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class AliasesActionTest {

	@Test
	public void testAliases() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.writeProfile(
			PatchingTestUtil.layOutInstallation("portal", "7.0.10"));
		PatchingTestUtil.writeZip(
			new File("lib/patching-tool.jar"), "Patching-Tool-Version: 20",
			"readme.txt", "core");

		InternalTestUtil.registerModules();

		String output = run("aliases").output();

		assertTrue(output.contains(" * if: install -force\n"));
		assertTrue(output.contains(" * s: store\n"));

		// Nothing is installed yet, so the list shows "-".
		assertTrue(run("i").output().contains("Currently installed patches: -"));

		PatchingTestUtil.makePatch("portal-6", "7.0.10", "LPE-1", 1);

		run("install");

		assertTrue(run("if").output().contains("has been installed"));
	}

}
