/*
 * Holds a baseline name with the issues found beyond it and the issues it lacks; the result counts
 * as on the baseline only when no issues are missing, whatever the additional ones are.
 */
package com.liferay.tools.patching.internal.info;

import java.util.Collection;

public class FixedIssuesInfo {

	public FixedIssuesInfo(
		String baseline, Collection<String> additionalIssues,
		Collection<String> missingIssues) {

		// The collections are turned into arrays once, so the getters always return arrays; a null
		// collection fails here with NullPointerException.
		this(
			baseline, additionalIssues.toArray(new String[0]),
			missingIssues.toArray(new String[0]));

	}

	public FixedIssuesInfo(
		String baseline, String[] additionalIssues,
		String[] missingIssues) {

		_baseline = baseline;
		_additionalIssues = additionalIssues;
		_missingIssues = missingIssues;
	}

	public String[] getAdditionalIssues() {
		return _additionalIssues;
	}

	public String getBaseline() {
		return _baseline;
	}

	public String[] getMissingIssues() {
		return _missingIssues;
	}

	public boolean isOnBaseline() {
		if (_missingIssues.length == 0) {
			return true;
		}

		return false;
	}

	private String[] _additionalIssues;
	private String _baseline;
	private String[] _missingIssues;

}
