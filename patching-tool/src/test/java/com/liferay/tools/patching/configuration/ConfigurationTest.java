/*
 * Checks that Configuration.load merges patching-tool-default.properties with a profile file, with
 * the profile winning on shared keys. A patches.folder that does not exist makes load throw.
 */
package com.liferay.tools.patching.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class ConfigurationTest {

	@Test
	public void testLoad() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		// A profile with no file gives null instead of throwing.
		assertNull(Configuration.load("absent"));

		FileUtil.write(
			new File("patching-tool-default.properties"),
			"a=shared\nb=shared\n");
		FileUtil.write(new File("p1.properties"), "b=profile\n");

		Configuration.load("p1");

		assertEquals("shared", Configuration.getProperty("a"));
		assertEquals("profile", Configuration.getProperty("b"));
		// Without patches.folder, the patches folder is the canonical path of patches/ in the
		// working folder, which cleanWorkingFolder creates.
		assertEquals(
			new File("patches").getCanonicalPath(),
			Configuration.getPatchesFolder());

		FileUtil.write(new File("p2.properties"), "patches.folder=nowhere\n");

		assertThrows(
			ConfigurationException.class, () -> Configuration.load("p2"));
	}

}
