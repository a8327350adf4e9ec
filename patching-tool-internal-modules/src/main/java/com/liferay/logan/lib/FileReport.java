/*
 * Holds the outcome of analysing one file: the file's name and a map from inspector key to that
 * inspector's result summary, with a count of the results at a given severity.
 */
package com.liferay.logan.lib;

import com.liferay.logan.lib.issues.inspector.result.LogEventInspectionResult;
import com.liferay.logan.lib.issues.inspector.result.ResultSummary;
import com.liferay.logan.lib.issues.inspector.result.Severity;

import java.util.Map;

public class FileReport {
    public FileReport(String fileName, Map<String, ResultSummary> resultMap) {
        _fileName = fileName;
        _results = resultMap;
    }

    public String getFileName() {
        return _fileName;
    }

    /**
     * The name must be a key of the map, which Logan fills with inspector simple class names such
     * as OutOfMemoryErrorInspector; the long stream count is narrowed to int.
     */
    public int getHitCountByInspectorName(Severity type, String inspectorName) {
        ResultSummary entry = this._results.get(inspectorName);
        long count = entry
                .getInspectionResults()
                .stream()
                .filter( (LogEventInspectionResult result) -> {
                     return result.getSeverity() == type;
            }).count();
        return  (int)count;
    }

    public Map<String, ResultSummary> getResults() { return _results; }

    private String _fileName;
    private Map<String, ResultSummary> _results;
}
