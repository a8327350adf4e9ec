/*
 * Checks that PatchUtil.loadPatches reads patch zips against a 7.0.10 product. It drops the zips
 * it cannot use, orders the rest by name and sets each one's state.
 */
package com.liferay.tools.patching.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.constants.PatcherConstants;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;

import java.io.File;

import org.junit.jupiter.api.Test;

public class PatchUtilTest {

	@Test
	public void testLoadPatches() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		File brokenFile = new File("patches/liferay-fix-pack-broken-1-7010.zip");

		// A zip without fixpack_documentation.xml, which loadPatches skips.
		PatchingTestUtil.writeZip(brokenFile, null, "readme.txt", "no patch");

		// Given out of name order, so the result's order comes from loadPatches.
		File[] files = {
			PatchingTestUtil.makePatch("portal-7", "7.0.10", "LPE-2", 1),
			PatchingTestUtil.makePatch("portal-8", "6.2.10", "LPE-3", 1),
			PatchingTestUtil.makePatch("portal-9", "7.0.10", "LPE-4", 2),
			PatchingTestUtil.makePatch("portal-6", "7.0.10", "LPE-1", 1),
			brokenFile
		};

		Patch[] patches = PatchUtil.loadPatches(
			files, new Product("7.0.10", null));

		assertEquals(3, patches.length);
		// portal-6 is outdated next to portal-7 even though the two fix different issues.
		_assertPatch(patches[0], "portal-6-7010", PatcherConstants.STATE_OUTDATED);
		_assertPatch(
			patches[1], "portal-7-7010", PatcherConstants.STATE_INSTALLABLE);
		// portal-8 targets 6.2.10, which is not the product's version.
		_assertPatch(
			patches[2], "portal-8-6210", PatcherConstants.STATE_WRONG_VERSION);
	}

	private void _assertPatch(Patch patch, String name, int status) {
		assertEquals(name, patch.toString());
		assertEquals(status, patch.getStatus());
	}

}
