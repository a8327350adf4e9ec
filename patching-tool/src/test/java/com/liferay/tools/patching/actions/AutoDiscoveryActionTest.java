/*
 * Checks the auto-discovery action, which scans a given folder for one installation and writes its
 * paths into default.properties. Also checks the exit codes for its failure cases.
 */
package com.liferay.tools.patching.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class AutoDiscoveryActionTest {

	@Test
	public void testAutoDiscovery() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		// No profile is written here: auto-discovery must produce default.properties itself.
		PatchingTestUtil.layOutInstallation("portal", "7.0.10");

		assertEquals(0, run("auto-discovery", "portal").exitCode());

		File file = new File("default.properties");

		Properties properties = new Properties();

		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			properties.load(fileInputStream);
		}

		// Paths come back relative to the working folder, each ending with "/".
		assertEquals(
			"portal/tomcat/lib/ext/", properties.get("global.lib.path"));
		assertEquals("portal/", properties.get("liferay.home"));
		assertEquals("portal/tools/", properties.get("tools.path"));
		assertEquals(
			"portal/tomcat/webapps/ROOT/", properties.get("war.path"));

		String configuration = FileUtil.read(file);

		// A second run on the same folder exits with 7 and leaves the existing file unchanged.
		assertEquals(7, run("auto-discovery", "portal").exitCode());
		assertEquals(configuration, FileUtil.read(file));
	}

	@Test
	public void testWrongArguments() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		new File("empty").mkdir();

		// Exit code 2 for a folder that does not exist, 1 for two arguments, and 4 for a folder
		// holding no installation.
		assertEquals(2, run("auto-discovery", "missing").exitCode());
		assertEquals(1, run("auto-discovery", "a", "b").exitCode());
		assertEquals(4, run("auto-discovery", "empty").exitCode());

		PatchingTestUtil.layOutInstallation("two/a", "7.0.10");
		PatchingTestUtil.layOutInstallation("two/b", "7.0.10");

		// Two installations under one folder also give 4, the same as none.
		assertEquals(4, run("auto-discovery", "two").exitCode());
	}

}
