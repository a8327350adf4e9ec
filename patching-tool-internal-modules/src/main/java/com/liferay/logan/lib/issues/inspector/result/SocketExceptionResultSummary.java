/*
 * Summarises SocketException results with a threshold: only more than 100 results marks the
 * inspection unhealthy, and fewer are reported as harmless.
 */
package com.liferay.logan.lib.issues.inspector.result;

import com.liferay.logan.lib.issues.inspector.Inspector;

public class SocketExceptionResultSummary extends ResultSummary {

	public SocketExceptionResultSummary(Inspector inspector) {
		super(inspector);
	}

	@Override
	public void postProcessResults() {
		int count = inspectionResults.size();

		// The test is strictly greater: exactly 100 results stays healthy, and 101 becomes
		// unhealthy.
		if (count > _TOO_MANY_EXCEPTIONS) {
			setStatus(Status.UNHEALTHY);
			setSummary(
					"We found " + count + " SocketExceptions. " +
					"This may indicate underlying issues in the network, " +
					"or in third party services this " +
							"DXP is connecting to.");
		} else if (count > 0) {

			// Status is left at its inherited HEALTHY here.
			setSummary("We found " + count + " SocketException(s), but they " +
					"should not cause alarm");
		} else {
			setSummary("We found no issues");
		}
	}

	private static final int _TOO_MANY_EXCEPTIONS = 100;
}
