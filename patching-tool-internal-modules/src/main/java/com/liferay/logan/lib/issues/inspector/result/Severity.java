/*
 * Ranks how bad an inspection result is. Comparisons use the numeric rank, not the declaration
 * order, which here is alphabetical rather than by severity.
 */
package com.liferay.logan.lib.issues.inspector.result;

public enum Severity {
		ERROR("Errors were found", 3),
		FATAL("Catastrophic errors were found", 4),
		OK("No issues detected", 0),
		UNKNOWN("Unknown error", 1),
		WARN("There are possible issues", 2);

		public int getSeverity() {
			return _severity;
		}

		public String getSummary() {
			return _summary;
		}

		Severity(String summary, int severity) {
			this._summary = summary;
			this._severity = severity;
		}

		private final int _severity;
		private final String _summary;
}
