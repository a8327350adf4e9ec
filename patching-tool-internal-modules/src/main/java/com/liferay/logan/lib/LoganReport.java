/*
 * Collects FileReports and answers whether any of them holds a result summary whose status is
 * UNHEALTHY.
 */
package com.liferay.logan.lib;

import com.liferay.logan.lib.issues.inspector.result.ResultSummary;
import com.liferay.logan.lib.issues.inspector.result.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The class which contains the final results of the Logan.analyze function
 */
public class LoganReport {

    public void addReport(FileReport report) {
        // Null reports are ignored, so the list holds only real reports.
        if (report != null) {
            this._reports.add( report );
        }
    }

    public List<FileReport> getFileReports() {
        return this._reports;
    }

    public boolean isUnhealthy() {
        // Stops at the first UNHEALTHY summary it finds; with no reports, or only reports with
        // empty maps, the answer is false.
        return this._reports.stream().anyMatch( (FileReport report) -> {
            Map<String, ResultSummary> results = report.getResults();
            for (Map.Entry<String, ResultSummary> entry : results.entrySet() ) {
                ResultSummary summary = entry.getValue();

                if (summary.getStatus() == Status.UNHEALTHY) {
                    return true;
                }
            }
            return false;
        });
    }

    private List<FileReport> _reports = new ArrayList<>();
}
