package com.liferay.logan.lib.model;

/**
 * Holds the whole exception text as a single String.
 */
public class LogThrowable {
	/**
	 * Trims the text, so a null argument throws here.
	 */
	public LogThrowable(String exception) {
		_exception = exception.trim();
	}

	public String getException() {
		return _exception;
	}

	private String _exception;

}
