package com.liferay.tools.patching.util;

/**
 * A file of a patch, by its patcher path, and whether the patch adds it to the
 * installation rather than replacing a file there.
 */
public class FileInfo {

	/**
	 * Both values are kept as given; neither is checked.
	 */
	public FileInfo(String patchPath, boolean newFile) {
		_patchPath = patchPath;
		_newFile = newFile;
	}

	public String getPatchPath() {
		return _patchPath;
	}

	public boolean isNewFile() {
		return _newFile;
	}

	private boolean _newFile;
	private String _patchPath;

}
