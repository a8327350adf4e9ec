/*
 * Thrown by Patch when a patch needs a newer tool version than the running one.
 */
package com.liferay.tools.patching.exceptions;

public class PatchingToolIsOutDatedException extends Exception {

	public PatchingToolIsOutDatedException(String message) {
		super(message);
	}

}
