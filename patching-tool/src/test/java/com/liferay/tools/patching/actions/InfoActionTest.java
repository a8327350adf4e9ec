/*
 * Checks that info lists the build number, the installed and available patches, and each patch's
 * state. Also checks that support-info after an install shows the installed patch and a
 * timestamped history line.
 */
package com.liferay.tools.patching.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;

import java.io.File;

import org.junit.jupiter.api.Test;

public class InfoActionTest {

	@Test
	public void testInfoAndSupportInfo() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File installation = PatchingTestUtil.layOutInstallation(
			"portal", "7.0.10");

		PatchingTestUtil.writeProfile(installation);

		// portal-7 fixes all of portal-6's issues and more, so portal-6 is shown as not the
		// latest; portal-8 targets another version.
		PatchingTestUtil.makePatch("portal-6", "7.0.10", "LPE-1", 1);
		PatchingTestUtil.makePatch("portal-7", "7.0.10", "LPE-1,LPE-2", 1);
		PatchingTestUtil.makePatch("portal-8", "6.2.10", "LPE-3", 1);

		String output = run("info").output();

		assertTrue(output.contains("  * build number: 7010\n"));
		assertTrue(output.contains("Currently installed patches: -\n"));
		assertTrue(
			output.contains(
				"Available patches: portal-6-7010, portal-7-7010, " +
					"portal-8-6210\n"));
		// The portal-7 line is matched only up to its state text; what follows is not checked.
		assertTrue(
			output.contains(
				"Detailed patch list:\n" +
					"  [ -] portal-6-7010 :: not installed; It is not the " +
						"latest patch\n" +
							"  [ I] portal-7-7010 :: not installed; "));
		assertTrue(
			output.contains(
				"  [ !] portal-8-6210 :: not installed; requires version " +
					"6.2.10\n"));

		// The history line checked below shows that this install applies portal-7 alone.
		run("install");

		output = run("support-info").output();

		assertTrue(output.contains("Currently installed patches: portal-7-7010"));
		// (?s) lets .* span lines; the timestamp is digits, dashes, T and colons ending in Z, as
		// ISO_INSTANT prints, such as 2020-01-31T10:00:00Z.
		assertTrue(
			output.matches(
				"(?s).*Patching history:\n[-0-9T:]+Z portal-7-7010\n.*"));
	}

}
