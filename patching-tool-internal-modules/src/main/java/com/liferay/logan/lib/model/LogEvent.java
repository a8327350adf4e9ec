/*
 * Mutable model of one parsed log entry. The constructor takes the header fields as raw strings,
 * while location, message and throwable are attached afterwards through setters and stay null
 * until then.
 */
package com.liferay.logan.lib.model;

public class LogEvent {

	/**
	 * Timestamp and level are kept as text exactly as parsed; no date or level parsing happens
	 * here.
	 */
	public LogEvent(String level, String logger, String thread,
			String timestamp) {
		_level = level;
		_logger = logger;
		_thread = thread;
		_timestamp = timestamp;
	}

	public String getLevel() {
		return _level;
	}

	public String getLogger() {
		return _logger;
	}

	public LogLocationInfo getLogLocationInfo() {
		return _logLocationInfo;
	}

	public LogMessage getMessage() {
		return _message;
	}

	public String getThread() {
		return _thread;
	}

	public LogThrowable getThrowable() {
		return _throwable;
	}

	public String getTimestamp() {
		return _timestamp;
	}

	public void setLevel(String level) {
		_level = level;
	}

	public void setLogger(String logger) {
		_logger = logger;
	}

	public void setLogLocationInfo(LogLocationInfo logLocationInfo) {
		_logLocationInfo = logLocationInfo;
	}

	public void setMessage(LogMessage message) {
		_message = message;
	}

	public void setThread(String thread) {
		_thread = thread;
	}

	public void setThrowable(LogThrowable throwable) {
		_throwable = throwable;
	}

	public void setTimestamp(String timestamp) {
		_timestamp = timestamp;
	}

	private String _level;
	private String _logger;
	private LogLocationInfo _logLocationInfo;
	private LogMessage _message;
	private String _thread;
	/**
	 * Stays null unless a parser attaches continuation text, such as a stack trace, to this entry.
	 */
	private LogThrowable _throwable;
	private String _timestamp;
}
