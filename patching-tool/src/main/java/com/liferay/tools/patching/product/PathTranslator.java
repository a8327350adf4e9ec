package com.liferay.tools.patching.product;

import com.liferay.tools.patching.exceptions.InvalidPathException;

/**
 * Maps a path inside a patch to the path of the same file on the installation.
 */
public interface PathTranslator {

	/**
	 * Throws InvalidPathException for a path it cannot map.
	 */
	public String patcherToPortal(String path) throws InvalidPathException;

}
