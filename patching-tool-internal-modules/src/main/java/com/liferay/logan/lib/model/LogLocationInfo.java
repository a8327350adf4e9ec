/*
 * Source location of a log entry as four plain strings. The line number is kept as text, so it is
 * never validated or converted to a number.
 */
package com.liferay.logan.lib.model;

public class LogLocationInfo {

	/**
	 * The argument order is class, method, file, line; swapping file and line still compiles
	 * without complaint.
	 */
	public LogLocationInfo(String className, String method, String file,
			String line) {
		_className = className;
		_method = method;
		_file = file;
		_line = line;
	}

	public String getClassName() {
		return _className;
	}

	public String getFile() {
		return _file;
	}

	public String getLine() {
		return _line;
	}

	public String getMethod() {
		return _method;
	}

	public void setClassName(String className) {_className = className;}

	public void setFile(String file) {_file = file;}

	public void setLine(String line) {_line = line;}

	public void setMethod(String method) {_method = method;}

	private String _className;
	private String _file;
	private String _line;
	private String _method;
}
