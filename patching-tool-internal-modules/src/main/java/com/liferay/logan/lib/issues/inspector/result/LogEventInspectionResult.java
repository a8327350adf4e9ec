/*
 * Pairs one parsed log event with the severity an inspection gave it. setSeverityIfWorse only ever
 * raises the severity, by comparing the numeric ranks from Severity.
 */
package com.liferay.logan.lib.issues.inspector.result;

import com.liferay.logan.lib.model.LogEvent;

public class LogEventInspectionResult {

	public LogEventInspectionResult(Severity severity) {
		this._severity = severity;
	}

	public LogEvent getLogEvent() {
		return _logEvent;
	}

	public Severity getSeverity() {
		return _severity;
	}

	public void setLogEvent(LogEvent logEvent) {
		_logEvent = logEvent;
	}

	public void setSeverity(Severity severity) {
		_severity = severity;
	}

	public void setSeverityIfWorse(Severity newSeverity) {
		if (newSeverity == null) {
			return;
		}

		// Example: offering WARN (2) to a result at ERROR (3) is ignored.
		if (newSeverity.getSeverity() > _severity.getSeverity()) {
			_severity = newSeverity;
		}
	}

	private LogEvent _logEvent;
	private Severity _severity;

}
