/*
 * Holds a log message's text, trimmed of surrounding whitespace when constructed.
 */
package com.liferay.logan.lib.model;

public class LogMessage {

	public LogMessage(String message) {
		_content = message.trim();
	}

	public String getContents() {
		return _content;
	}

	private String _content;

}
