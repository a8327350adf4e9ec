/*
 * Stores the LPE set of an installation with portal-6, installs portal-7, and checks diff-lpe
 * between the stored 'default' set and '_current'.
 */
package com.liferay.tools.patching.internal.actions;

import static com.liferay.tools.patching.PatchingTestUtil.run;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.PatchingTestUtil.Result;
import com.liferay.tools.patching.internal.InternalTestUtil;

import org.junit.jupiter.api.Test;

public class DiffLPEsActionTest {

	@Test
	public void testDiffLPEs() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.writeProfile(
			PatchingTestUtil.layOutInstallation("portal", "7.0.10"));

		InternalTestUtil.registerModules();

		PatchingTestUtil.makePatch("portal-6", "7.0.10", "LPE-1,LPE-2", 1);

		run("install");
		run("store");

		// From the expected output, the entry LPE-9=LPE-2+LPE-3 leaves LPE-9 in the current set
		// and drops LPE-2 and LPE-3. So LPE-2 shows up as only in 'default', LPE-1 is in both, and
		// LPE-3 is listed nowhere.
		PatchingTestUtil.makePatch(
			"portal-7", "7.0.10", "LPE-1,LPE-2,LPE-3,LPE-9=LPE-2+LPE-3", 1);

		run("install");

		Result result = run("diff-lpe");

		assertEquals(0, result.exitCode());
		assertTrue(
			result.output().contains(
				"LPEs included in 'default' and not in '_current':\n" +
					"LPE-2\n\n" +
						"LPEs included in '_current' and not in 'default':\n" +
							"LPE-9\n\n" +
								"LPEs included in both of the stores: \n" +
									"LPE-1\n"));

		// An unknown first store name gives exit code 1, and an unknown second name gives 2.
		assertEquals(1, run("diff-lpe", "absent").exitCode());
		assertEquals(2, run("diff-lpe", "default", "absent").exitCode());
	}

}
