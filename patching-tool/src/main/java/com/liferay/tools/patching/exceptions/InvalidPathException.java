/*
 * Checked exception whose message puts a fixed text before the rejected patch path.
 */
package com.liferay.tools.patching.exceptions;

public class InvalidPathException extends Exception {

	public InvalidPathException(String path) {
		super("Invalid path in the patch: " + path);
	}

}
