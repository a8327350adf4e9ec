/*
 * Checks that patcherToPortal turns the token at the start of a patch path into the matching
 * folder from the profile. A path whose first folder it does not know is rejected with
 * InvalidPathException.
 */
package com.liferay.tools.patching.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.liferay.tools.patching.PatchingTestUtil;
import com.liferay.tools.patching.configuration.Configuration;
import com.liferay.tools.patching.exceptions.InvalidPathException;

import java.io.File;

import org.junit.jupiter.api.Test;

public class BinaryPathTranslatorTest {

	@Test
	public void testPatcherToPortal() throws Exception {
		PatchingTestUtil.cleanWorkingFolder();
		PatchingTestUtil.writeProfile(new File("/inst"));

		Configuration.load("default");

		_assertPath("/inst/tomcat/lib/ext/a.jar", "GLOBAL_LIB_PATH/a.jar");
		// OSGI_BASE_PATH maps to osgi/ under liferay.home, a folder the profile does not set
		// directly.
		_assertPath(
			"/inst/osgi/modules/b.jar", "OSGI_BASE_PATH/modules/b.jar");
		// A plain tools/ prefix maps through tools.path.
		_assertPath("/inst/tools/c.jar", "tools/c.jar");
		_assertPath(
			"/inst/tomcat/webapps/ROOT/WEB-INF/web.xml",
			"WAR_PATH/WEB-INF/web.xml");

		assertThrows(
			InvalidPathException.class,
			() -> new BinaryPathTranslator().patcherToPortal("other/d.jar"));
	}

	/**
	 * Compares File objects, so doubled or trailing slashes in the translated path do not affect
	 * the result.
	 */
	private void _assertPath(String expected, String path) throws Exception {
		assertEquals(
			new File(expected),
			new File(new BinaryPathTranslator().patcherToPortal(path)));
	}

}
