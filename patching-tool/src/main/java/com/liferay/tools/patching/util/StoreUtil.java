package com.liferay.tools.patching.util;

import com.liferay.tools.patching.configuration.Configuration;

public class StoreUtil {

	/**
	 * The folder of the named store under diff.path, plus the file name when
	 * it is not null.
	 */
	public static String getStorePath(String name, String fileName) {
		// getDiffPath is joined directly, so it must end with a separator. With a null fileName
		// the result ends with "/".
		String path = Configuration.getDiffPath() + name + "/";

		if (fileName != null) {
			path += fileName;
		}

		return path;
	}

}
