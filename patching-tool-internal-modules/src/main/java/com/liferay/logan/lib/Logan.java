/*
 * Runs the log analysis end to end: the constructor collects the existing, non-null files, and
 * analyze parses each one with a parser chosen by file name, runs every registered inspector over
 * the parsed events, and gathers one FileReport per file into a LoganReport. Each inspector
 * records its non-OK results into its own summary, which is post-processed and then stored under
 * the inspector's simple class name. A file that cannot be parsed is logged and left out of the
 * report, and the run goes on with the next file.
 */
package com.liferay.logan.lib;

import com.liferay.logan.exceptions.LoganException;
import com.liferay.logan.lib.issues.InspectorStore;
import com.liferay.logan.lib.issues.inspector.Inspector;
import com.liferay.logan.lib.issues.inspector.result.LogEventInspectionResult;
import com.liferay.logan.lib.issues.inspector.result.ResultSummary;
import com.liferay.logan.lib.issues.inspector.result.Severity;
import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.parser.FileParser;
import com.liferay.logan.lib.parser.factory.FileParserFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main entry point for the Logan API. User should only interact directly with this class.
 */
public final class Logan {

    /**
     * Class constructor
     * @param files Array of file to process
     */
    public Logan(File... files) {
        // A HashSet drops duplicate File entries, and analyze visits the files in the set's
        // iteration order, not the order they were passed in.
        _files = new HashSet<>();

        if (files == null) {
            files = new File[0];
        }

        Arrays.stream(files).filter( Objects::nonNull ).forEachOrdered( file -> {
            // Missing files are only logged, so a constructor call with nothing usable gives an
            // empty report from analyze.
            if (!file.exists()) {
                _log.warn( file.getAbsolutePath() + " does not exist!");
                return;
            }
            _files.add(file);
        });
    }

    /**
     * Runs the analysis. Results are returned as a LoganReport object
     * @return The LoganReport object containing the parsing result.
     */
    public LoganReport analyze() {
        FileParserFactory parserFactory = new FileParserFactory();
        LoganReport report = new LoganReport();

        for (File file : _files) {
            FileParser parser = parserFactory.createParser(file.getName());
            FileReport fileReport;

            try {
                fileReport = _inspectFile( parser, file, new InspectorStore().getInspectors() );
            } catch (LoganException.InspectionError ie) {
                _log.error(ie.getMessage());
                continue;
            }
            report.addReport(fileReport);
        }

        return report;
    }

    private FileReport _inspectFile(FileParser parser, File file, Set<Inspector> inspectors) throws LoganException.InspectionError {
        Map<String, ResultSummary> resultMap = new HashMap<>();
        List<LogEvent> events = null;

        try {
            events = parser.parseFile( file );
        } catch (LoganException.CannotParseFile cpf) {
            throw new LoganException.InspectionError(cpf.getMessage());
        }

        for (Inspector inspector : inspectors) {
            // The summary belongs to the inspector; analyze hands each file fresh inspectors, so it
            // holds this file's results only.
            ResultSummary summary = inspector.getResultSummary();

            events.forEach( event -> {
                LogEventInspectionResult result = inspector.inspect( event );
                // Anything not OK is kept, including UNKNOWN, which inspect returns for a null
                // event or a null message.
                if (result.getSeverity() != Severity.OK) {
                    summary.addResult( result );
                }
            });

            summary.postProcessResults();
            Class<? extends Inspector> inspectorClass = inspector.getClass();
            resultMap.put( inspectorClass.getSimpleName(), summary );
        }

        return new FileReport( file.getName(), resultMap );
    }

    private Set<File> _files;
    private Logger _log = LogManager.getLogger( Logan.class );
}
