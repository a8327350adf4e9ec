/*
 * Checked exception for a malformed patch archive, carrying the caller's message.
 */
package com.liferay.tools.patching.exceptions;

public class PatchFormatException extends Exception {

	public PatchFormatException(String message) {
		super(message);
	}

}
