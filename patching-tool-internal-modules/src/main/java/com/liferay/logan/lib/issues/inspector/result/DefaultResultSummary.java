/*
 * Turns the collected inspection results into a count-based summary: any result at all marks the
 * inspection unhealthy, while none leaves the inherited healthy status.
 */
package com.liferay.logan.lib.issues.inspector.result;

import com.liferay.logan.lib.issues.inspector.Inspector;

public class DefaultResultSummary extends ResultSummary {

	public DefaultResultSummary(Inspector inspector) {
		super(inspector);
	}

	@Override
	public void postProcessResults() {
		int count = inspectionResults.size();

		if (count > 0) {
			setSummary("We found " + count + " issue(s), please see below");
			setStatus(Status.UNHEALTHY);
		} else {
			setSummary("We found no issues");
		}
	}
}
