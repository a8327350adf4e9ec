/*
 * A filename filter that accepts every entry, whatever its folder or name.
 */
package com.liferay.tools.patching.util;

import java.io.File;
import java.io.FilenameFilter;

public class AllFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return true;
	}

}
