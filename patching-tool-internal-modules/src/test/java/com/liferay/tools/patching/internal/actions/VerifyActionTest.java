/*
 * Compares two laid-out 7.0.10 installations with verify. The steps are: no target profile (exit
 * 2), matching content (0), extra arguments (1), added differences that must be reported (1), and
 * the same differences listed in verify.ignore (0).
 */
package com.liferay.tools.patching.internal.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.PatchingTestUtil.Result;
import com.liferay.tools.patching.internal.InternalTestUtil;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class VerifyActionTest {

	@Test
	public void testVerify() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");
		File target = PatchingTestUtil.layOutInstallation("target", "7.0.10");

		PatchingTestUtil.writeProfile(installation);

		InternalTestUtil.registerModules();

		// verify-target.properties does not exist yet.
		assertEquals(2, run("verify").exitCode());

		FileUtil.write(
			new File("verify-target.properties"),
			"global.lib.path=target/tomcat/lib/ext\nliferay.home=target\n" +
				"war.path=target/tomcat/webapps/ROOT\n");

		// Both installations get an "Other Suite" folder whose a.txt holds different text, the
		// installation folder's name, yet verify still returns 0, so differences under this suite
		// do not fail it.
		for (File dir : new File[] {installation, target}) {
			new File(dir, "osgi/marketplace/Other Suite").mkdirs();

			FileUtil.write(
				new File(dir, "osgi/marketplace/Other Suite/a.txt"),
				dir.getName());
		}

		assertEquals(0, run("verify").exitCode());
		assertEquals(1, run("verify", "a", "b").exitCode());

		// Adds one kind of difference per step: a changed entry inside portal-impl.jar, a lib/ext
		// file and an osgi/modules folder only in the target, and a file in the Liferay Foundation
		// suite only in the target.
		PatchingTestUtil.writeZip(
			new File(target, "tomcat/webapps/ROOT/WEB-INF/lib/portal-impl.jar"),
			null, "impl.txt", "modified");
		FileUtil.write(new File(target, "tomcat/lib/ext/extra.txt"), "x");
		new File(installation, "osgi/marketplace/Liferay Foundation").mkdirs();
		new File(target, "osgi/marketplace/Liferay Foundation").mkdirs();
		new File(target, "osgi/modules").mkdirs();

		FileUtil.write(new File(target, "osgi/modules/module.txt"), "x");
		FileUtil.write(
			new File(target, "osgi/marketplace/Liferay Foundation/f.txt"),
			"x");

		Result result = run("verify", "verify-target");

		assertEquals(1, result.exitCode());

		String output = result.output();

		// Jar entries are compared one by one, and the report gives the installation-side path
		// with the entry name appended.
		assertTrue(
			output.contains(
				"/portal/tomcat/webapps/ROOT/WEB-INF/lib/portal-impl.jar/" +
					"impl.txt checksum is different from"));
		assertTrue(output.contains("/target/tomcat/lib/ext/extra.txt is missing"));
		assertTrue(output.contains("/target/osgi/modules is missing"));
		assertTrue(
			output.contains(
				"/target/osgi/marketplace/Liferay Foundation/f.txt is missing"));

		// Ignoring these three names covers the jar entry, the extra lib file and every osgi
		// difference, so the exit code returns to 0.
		PatchingTestUtil.writeProfile(
			installation, "verify.ignore=impl.txt,extra.txt,osgi");

		assertEquals(0, run("verify").exitCode());
	}

}
