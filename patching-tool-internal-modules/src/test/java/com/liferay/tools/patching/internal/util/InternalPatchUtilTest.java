/*
 * Loads single-patch fixtures from a fixpack_documentation.xml inside a zip. It checks the highest
 * baseline, the build names kept for a baseline, and the filtering of fix pack names by baseline.
 */
package com.liferay.tools.patching.internal.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.patch.Patch;
import com.liferay.tools.patching.product.Product;
import com.liferay.tools.patching.util.PatchUtil;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class InternalPatchUtilTest {

	@Test
	public void testBuildName() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		Patch[] patches = _loadPatch(
			"portal-7", "<build-name>portal-7,portal-2,de-1</build-name>" +
				"<baseline>7010-sp1</baseline>");

		// The highest 7010 baseline is the patch's own 7010-sp1, and a patch without a baseline
		// element gives null.
		assertEquals(
			"7010-sp1", InternalPatchUtil.getHighestBaseline(patches, "7010"));
		// For 7010-sp1 with the flag true, portal-2 is dropped and de-1 and portal-7 are returned,
		// in that order.
		assertArrayEquals(
			new String[] {"de-1", "portal-7"},
			InternalPatchUtil.getBuildName(patches, "7010-sp1", true));

		assertNull(
			InternalPatchUtil.getHighestBaseline(
				_loadPatch("portal-8", ""), "7010"));
	}

	@Test
	public void testFilterBaselineFixPacks() {
		// Against 7010-sp2, portal-5 is dropped while portal-7, de-2 and LPE-9 remain; sorting
		// first makes the check independent of order.
		String[] fixPacks = InternalPatchUtil.filterBaselineFixPacks(
			new String[] {"portal-5", "portal-7", "de-2", "LPE-9"},
			"7010-sp2");

		Arrays.sort(fixPacks);

		assertArrayEquals(new String[] {"LPE-9", "de-2", "portal-7"}, fixPacks);
	}

	/**
	 * Writes patches/<name>.zip with product version 7.0.10, the fixed issue LPE-1 and the given
	 * extra elements, then loads it with PatchUtil for product 7.0.10.
	 */
	private Patch[] _loadPatch(String name, String parameters)
		throws Exception {

		File file = new File("patches/" + name + ".zip");

		PatchingTestUtil.writeZip(
			file, null, "fixpack_documentation.xml",
			"<patch><name>" + name + "</name><product-version>7.0.10" +
				"</product-version><fixed-issues>LPE-1</fixed-issues>" +
					parameters + "</patch>");

		return PatchUtil.loadPatches(
			new File[] {file}, new Product("7.0.10", null));
	}

}
