/*
 * Base for per-inspector summaries: results are added one by one, then a subclass's
 * postProcessResults reads the list and sets the summary text and status. Status starts as
 * HEALTHY, so a subclass only needs to set it when something is wrong.
 */
package com.liferay.logan.lib.issues.inspector.result;

import com.liferay.logan.lib.issues.inspector.Inspector;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultSummary {

	public ResultSummary(Inspector inspector) {
		this.inspector = inspector;

		inspectionResults = new ArrayList<>();
	}

	public void addResult(LogEventInspectionResult result) {
		// Null results are dropped, so the list size counts only real results.
		if (result != null) {
			inspectionResults.add(result);
		}
	}

	public List<LogEventInspectionResult> getInspectionResults() {
		return inspectionResults;
	}

	public Inspector getInspector() {
		return inspector;
	}

	public Status getStatus() {
		return status;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * The summary stays null until this method or setSummary runs.
	 */
	public abstract void postProcessResults();

	public void setInspectionResults(List<LogEventInspectionResult> inspectionResults) {
		this.inspectionResults = inspectionResults;
	}

	public void setInspector(Inspector inspector) {
		this.inspector = inspector;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	protected List<LogEventInspectionResult> inspectionResults;

	protected Inspector inspector;

	protected Status status = Status.HEALTHY;

	protected String summary;
}
