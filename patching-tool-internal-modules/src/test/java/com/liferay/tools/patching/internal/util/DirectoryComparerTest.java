/*
 * Builds trees a and b with one identical file, one changed file, one file only in a, and a jar
 * whose entry and manifest differ. It then checks DirectoryComparer's results as sorted strings of
 * both paths and both statuses.
 */
package com.liferay.tools.patching.internal.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.internal.util.DirectoryComparer.ComparisonResult;
import com.liferay.tools.patching.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DirectoryComparerTest {

	@Test
	public void testDoCompare() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();

		// same.txt matches, so it must produce no result.
		FileUtil.write(_mkParents("a/same.txt"), "same");
		FileUtil.write(_mkParents("b/same.txt"), "same");
		FileUtil.write(_mkParents("a/changed.txt"), "one");
		FileUtil.write(_mkParents("b/changed.txt"), "two");
		FileUtil.write(_mkParents("a/only.txt"), "only");

		// The manifests differ in both Created-By and Version, but only Version is expected in the
		// results, so Created-By must not be reported.
		PatchingTestUtil.writeZip(
			new File("a/lib.jar"), "Created-By: a\nVersion: 1", "in.txt",
			"inside");
		PatchingTestUtil.writeZip(
			new File("b/lib.jar"), "Created-By: b\nVersion: 2", "in.txt",
			"INSIDE");

		// Expected strings are built from these canonical paths, so the comparer's paths must
		// match them literally.
		String a = new File("a").getCanonicalPath();
		String b = new File("b").getCanonicalPath();

		List<String> results = new ArrayList<>();

		for (ComparisonResult result :
				new DirectoryComparer(a, b).doCompare()) {

			// An empty second status still leaves a trailing space, as the expected strings for
			// changed.txt and only.txt show.
			results.add(
				result.getFile1() + " " + result.getFile1Status() + " " +
					result.getFile2() + " " + result.getFile2Status());
		}

		// Sorting removes any dependence on the order in which files are visited.
		Collections.sort(results);

		assertEquals(
			List.of(
				a + "/changed.txt checksum is different from " + b +
					"/changed.txt ",
				a + "/lib.jar/META-INF/MANIFEST.MF manifest attribute " +
					"\"Version:1\" is different from " + b +
						"/lib.jar/META-INF/MANIFEST.MF \"Version:2\"",
				a + "/lib.jar/in.txt checksum is different from " + b +
					"/lib.jar/in.txt ",
				a + "/only.txt is missing from " + b + " "),
			results);
	}

	private File _mkParents(String path) {
		File file = new File(path);

		file.getParentFile().mkdirs();

		return file;
	}

}
