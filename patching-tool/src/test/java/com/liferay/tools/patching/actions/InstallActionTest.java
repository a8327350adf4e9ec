/*
 * Takes one installation through install, reinstall, a conflicting newer patch, forced install and
 * revert. At each step it checks the patched jar's contents, the backup folder, the history file
 * and the exit code.
 */
package com.liferay.tools.patching.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.PatchingTestUtil.Result;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

public class InstallActionTest {

	@Test
	public void testInstallAndRevert() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		PatchingTestUtil.writeProfile(installation);

		File implJar = new File(
			installation, "tomcat/webapps/ROOT/WEB-INF/lib/portal-impl.jar");

		// Kept to compare both the backup copy and the reverted jar against.
		byte[] original = Files.readAllBytes(implJar.toPath());

		PatchingTestUtil.makePatch(
			"portal-6", "7.0.10", "LPE-1,LPE-2", 1,
			"WAR_PATH/WEB-INF/lib/portal-impl.jar", "patched 6");

		assertEquals(0, run("install").exitCode());
		assertEquals("patched 6", FileUtil.read(implJar));
		// The backup mirrors the patch's tokenized path under patching_backup in Liferay home.
		assertArrayEquals(
			original,
			Files.readAllBytes(
				new File(
					installation,
					"patching_backup/WAR_PATH/WEB-INF/lib/portal-impl.jar").
						toPath()));
		assertTrue(_getLastHistoryEntry(installation).endsWith("Z portal-6-7010"));

		// Installing the same patch again is refused with a message; -force installs it anyway.
		assertTrue(run("install").output().contains("already installed"));
		assertTrue(
			run("install", "-force").output().contains("has been installed"));

		// portal-7 fixes LPE-1 and LPE-3 but not LPE-2, which portal-6 fixed, and adds a jar the
		// installation lacks.
		PatchingTestUtil.makePatch(
			"portal-7", "7.0.10", "LPE-1,LPE-3", 1,
			"WAR_PATH/WEB-INF/lib/portal-impl.jar", "patched 7",
			"GLOBAL_LIB_PATH/portal-extra.jar", "extra");

		Result result = run("install");

		// Exit code 3 names the lost issue LPE-2 and leaves the jar as portal-6 wrote it.
		assertEquals(3, result.exitCode());
		assertTrue(result.output().contains(": LPE-2"));
		assertEquals("patched 6", FileUtil.read(implJar));

		assertEquals(0, run("install", "-force").exitCode());
		assertEquals("patched 7", FileUtil.read(implJar));

		File extraJar = new File(installation, "tomcat/lib/ext/portal-extra.jar");

		assertTrue(extraJar.exists());
		// A file new to the installation is backed up as a ~remove# marker, so revert deletes it
		// instead of restoring it.
		assertTrue(
			new File(
				installation,
				"patching_backup/GLOBAL_LIB_PATH/~remove#portal-extra.jar").
					exists());

		assertEquals(0, run("revert").exitCode());
		assertArrayEquals(original, Files.readAllBytes(implJar.toPath()));
		assertFalse(extraJar.exists());
		// After a full revert the backup folder is gone and the history ends with the no-patch
		// message.
		assertFalse(new File(installation, "patching_backup").exists());
		assertTrue(
			_getLastHistoryEntry(
				installation).endsWith("There is no patch installed on the system."));

		// Reverting with nothing installed reports that instead of changing files.
		assertTrue(run("revert").output().contains("no patch installed"));
	}

	/**
	 * Returns the last line of patching-history.txt; get throws IndexOutOfBoundsException when the
	 * file has no lines.
	 */
	private String _getLastHistoryEntry(File installation) throws Exception {
		List<String> lines = FileUtil.readIntoList(
			new File(installation, "patching-history.txt"));

		return lines.get(lines.size() - 1);
	}

}
