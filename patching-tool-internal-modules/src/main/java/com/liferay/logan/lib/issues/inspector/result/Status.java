/*
 * Overall outcome of an inspection; each value carries a short human-readable description.
 */
package com.liferay.logan.lib.issues.inspector.result;

public enum Status {
	HEALTHY("Inspection is healthy"),
	UNHEALTHY("There are some issues");

	public String getSummary() {
		return _summary;
	}

	Status(String summary) {
		this._summary = summary;
	}

	private final String _summary;
}
