/*
 * Tests the download and clean actions against a local HTTP server for a "server" folder that
 * holds two fix packs, their -src copies, a component list and a LATEST.txt marker. setUp runs
 * once for the whole class: it captures info output into info.txt before install and into
 * installed.txt after it, and the download-all tests take these files as input. Each test first
 * resets the patches folder with _cleanPatches, then checks its exact sorted listing with
 * _assertPatches.
 */
package com.liferay.tools.patching.download;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.PatchingTestUtil.Result;
import com.liferay.tools.patching.internal.InternalTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DownloadActionsTest {

	@BeforeAll
	public static void setUp() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		// Each patch is copied into server/7.0.10/portal under its own name and again with .zip
		// replaced by -src.zip, so source downloads serve the same bytes.
		for (String name : new String[] {"portal-6", "portal-7"}) {
			File file = PatchingTestUtil.makePatch(name, "7.0.10", "LPE-1", 1);

			File serverFile = new File(
				"server/7.0.10/portal/" + file.getName());

			serverFile.getParentFile().mkdirs();

			Files.copy(file.toPath(), serverFile.toPath());
			Files.copy(
				file.toPath(),
				new File(
					serverFile.getPath().replace(".zip", "-src.zip")).toPath());
		}

		// administration is listed as a component but has no folder on the server.
		FileUtil.write(
			new File("server/7.0.10/public-components.txt"),
			"portal, administration\n");
		// Marks 7 as the latest portal fix pack, which download-all-latest reads.
		FileUtil.write(new File("server/7.0.10/portal/LATEST.txt"), "7\n");

		PatchingTestUtil.writeProfile(
			installation,
			"download.url=" +
				InternalTestUtil.startFileServer(new File("server")));

		InternalTestUtil.registerModules();

		// Captured before install, so this output lists no installed patches.
		FileUtil.write(new File("info.txt"), run("info").output());

		run("install");

		FileUtil.write(new File("installed.txt"), run("info").output());
	}

	@Test
	public void testClean() throws Exception {
		// Seeds three files; clean must remove liferay-a.zip and keep both the non-zip liferay
		// file and the zip without the liferay prefix.
		_cleanPatches("liferay-a.zip", "other.zip", "liferay-b.txt");

		assertEquals(0, run("clean").exitCode());
		_assertPatches("liferay-b.txt", "other.zip");
	}

	@Test
	public void testDownload() throws Exception {
		_cleanPatches();

		// One comma-separated argument names a known fix pack and an unknown one; the unknown one
		// is reported and the known one is still downloaded.
		String output = run("download", "portal-7-7010,bogus").output();

		assertTrue(output.contains("Couldn't find the component for bogus"));
		_assertPatches("liferay-fix-pack-portal-7-7010.zip");
		assertArrayEquals(
			Files.readAllBytes(
				new File(
					"server/7.0.10/portal/liferay-fix-pack-portal-7-7010.zip").
						toPath()),
			Files.readAllBytes(
				new File("patches/liferay-fix-pack-portal-7-7010.zip").
					toPath()));

		// Asking again for a fix pack already in patches reports it as available.
		assertTrue(
			run("download", "portal-7-7010").output().contains(
				"already available"));

		_cleanPatches();

		run("download-src", "portal-7-7010");

		_assertPatches("liferay-fix-pack-portal-7-7010-src.zip");
	}

	@Test
	public void testDownloadAll() throws Exception {
		_cleanPatches();

		// Without an info file argument the exit code is 1; given info.txt, both fix packs on the
		// server are fetched.
		assertEquals(1, run("download-all").exitCode());
		assertEquals(0, run("download-all", "info.txt").exitCode());
		_assertPatches(
			"liferay-fix-pack-portal-6-7010.zip",
			"liferay-fix-pack-portal-7-7010.zip");

		_cleanPatches();

		run("download-all-src", "info.txt");

		_assertPatches(
			"liferay-fix-pack-portal-6-7010-src.zip",
			"liferay-fix-pack-portal-7-7010-src.zip");
	}

	@Test
	public void testDownloadAllCurrentlyInstalled() throws Exception {
		_cleanPatches();

		// info.txt shows nothing installed, so nothing is downloaded and patches stays empty.
		assertTrue(
			run("download-all-currently-installed", "info.txt").output().contains(
				"There were no patches installed."));
		_assertPatches();

		run("download-all-currently-installed", "installed.txt");

		_assertPatches("liferay-fix-pack-portal-7-7010.zip");

		_cleanPatches();

		run("download-all-currently-installed-src", "installed.txt");

		_assertPatches("liferay-fix-pack-portal-7-7010-src.zip");
	}

	@Test
	public void testDownloadAllLatest() throws Exception {
		_cleanPatches();

		// Only fix pack 7, named in LATEST.txt, is fetched, not 6.
		assertEquals(0, run("download-all-latest").exitCode());
		_assertPatches("liferay-fix-pack-portal-7-7010.zip");

		_cleanPatches();

		run("download-all-latest-src");

		_assertPatches("liferay-fix-pack-portal-7-7010-src.zip");

		// A component without LATEST.txt is skipped, the others are fetched

		_cleanPatches();

		// forms has no LATEST.txt on the server and is listed before portal.
		FileUtil.write(
			new File("server/7.0.10/public-components.txt"), "forms, portal\n");

		Result result = run("download-all-latest");

		assertEquals(0, result.exitCode());
		// The missing marker is reported without failing the run, and portal's latest fix pack is
		// still fetched.
		assertTrue(
			result.output().contains(
				"Couldn't download the latest fix pack number of forms."));
		_assertPatches("liferay-fix-pack-portal-7-7010.zip");
	}

	/**
	 * Callers must pass names already in sorted order; no names asserts that the folder is empty.
	 */
	private void _assertPatches(String... names) {
		String[] fileNames = new File("patches").list();

		Arrays.sort(fileNames);

		assertArrayEquals(names, fileNames);
	}

	/**
	 * Deletes and recreates patches, then writes each given name with content "x".
	 */
	private void _cleanPatches(String... names) throws Exception {
		File folder = new File("patches");

		FileUtil.delete(folder);

		folder.mkdir();

		for (String name : names) {
			FileUtil.write(new File(folder, name), "x");
		}
	}

}
