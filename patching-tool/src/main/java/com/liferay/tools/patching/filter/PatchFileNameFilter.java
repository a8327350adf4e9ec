package com.liferay.tools.patching.filter;

import com.liferay.tools.patching.constants.PatcherConstants;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the patch files, the .zip files of a folder.
 */
public class PatchFileNameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		// Case-sensitive, so "a.ZIP" is not accepted. A folder name ending in ".zip" is accepted.
		return name.endsWith(PatcherConstants.PATCH_FILE_EXTENSION);
	}

}
