package com.liferay.tools.patching;

import java.io.File;

/**
 * A file named on the command line.
 */
public class PTFile {

	/**
	 * Stores the given reference without checks, so a null File is kept.
	 */
	public PTFile(File file) {
		_file = file;
	}

	public File getFile() {
		return _file;
	}

	private File _file;

}
