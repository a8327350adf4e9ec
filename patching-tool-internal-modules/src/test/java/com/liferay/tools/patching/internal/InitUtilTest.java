/*
 * Checks that running a command fetches the internal modules jar from the download server.
 * LATEST-2.0.txt holds 3, which matches the served patching-tool-internal-modules-2.0-3.jar, and
 * the local copy under lib/internal-modules must be byte-identical to it.
 */
package com.liferay.tools.patching.internal;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

public class InitUtilTest {

	@Test
	public void testDownload() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File jarFile = new File(
			"server/patching-tool/internal-modules/" +
				"patching-tool-internal-modules-2.0-3.jar");

		// The jar is a small zip with one manifest line and one entry; only its bytes are
		// compared.
		PatchingTestUtil.writeZip(jarFile, "Built-By: test", "a.txt", "a");
		FileUtil.write(
			new File("server/patching-tool/internal-modules/LATEST-2.0.txt"),
			"3");

		PatchingTestUtil.writeProfile(
			new File("portal"),
			"download.url=" +
				InternalTestUtil.startFileServer(new File("server")));

		// Unlike the other tests, registerModules is not called first.
		assertEquals(0, run("aliases").exitCode());
		assertArrayEquals(
			Files.readAllBytes(jarFile.toPath()),
			Files.readAllBytes(
				new File(
					"lib/internal-modules/" +
						"patching-tool-internal-modules-2.0-3.jar").toPath()));
	}

}
