/*
 * Runs fixed-issues for a 7.0.10 installation and checks three things: the issues listed per
 * baseline, the count of issues not yet on the baseline, and the copy to the system clipboard,
 * which needs a display.
 */
package com.liferay.tools.patching.internal.info;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.internal.InternalTestUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * Copies to the clipboard, so it needs a display (Xvfb).
 */
public class FixedIssuesActionTest {

	@Test
	public void testFixedIssues() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.writeProfile(
			PatchingTestUtil.layOutInstallation("portal", "7.0.10"));

		InternalTestUtil.registerModules();

		PatchingTestUtil.makePatch("portal-7", "7.0.10", "LPE-1,LPE-3", 1);

		// portal-7 fixes LPE-1 and LPE-3. For sp1 the base version lists both, SP1 lists only
		// LPE-3, one issue is reported as missing from the baseline, and LPE-3 is the text put on
		// the clipboard.
		String output = run("fixed-issues", "sp1").output();

		assertTrue(output.contains(" * Base version: 7.0.10\nLPE-1,LPE-3\n"));
		assertTrue(
			output.contains("Baseline version: 7.0.10 SP1\nLPE-3\n"));
		assertTrue(
			output.contains(
				"NOT on the baseline 7.0.10 SP1 yet, there are 1 issues"));
		assertTrue(
			output.contains(
				"The 7.0.10 SP1 list has been copied to the clipboard."));

		assertEquals(
			"LPE-3",
			Toolkit.getDefaultToolkit().getSystemClipboard().getData(
				DataFlavor.stringFlavor));
	}

	@Test
	public void testFixPacksOfTheNextBaseline() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.writeProfile(
			PatchingTestUtil.layOutInstallation("portal", "7.0.10"));

		InternalTestUtil.registerModules();

		// portal-8 is written straight into patches with its own baseline 7010-sp2, without
		// makePatch.
		PatchingTestUtil.writeZip(
			new File("patches/liferay-fix-pack-portal-8-7010.zip"), null,
			"fixpack_documentation.xml",
			"<patch><name>portal-8</name><product-version>7.0.10" +
				"</product-version><fixed-issues>LPE-5</fixed-issues>" +
					"<build-name>portal-8</build-name>" +
						"<baseline>7010-sp2</baseline></patch>");

		// Asking for sp2 gives SP1 and SP2 sections; SP1 lists portal-6 and portal-8, while SP2
		// lists portal-8 alone.
		String output = run("fixed-issues", "sp2").output();

		// Only a baseline below the patch's own gets the next one's fix packs

		assertTrue(
			output.contains(
				"Baseline version: 7.0.10 SP1\nportal-6,portal-8\n"));
		assertTrue(
			output.contains("Baseline version: 7.0.10 SP2\nportal-8\n"));
	}

}
