package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.io.IOUtil;
import com.liferay.logan.lib.issues.inspector.result.DefaultResultSummary;
import com.liferay.logan.lib.issues.inspector.result.LogEventInspectionResult;
import com.liferay.logan.lib.issues.inspector.result.ResultSummary;
import com.liferay.logan.lib.issues.inspector.result.Severity;
import com.liferay.logan.lib.metadata.Metadata;
import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.model.LogMessage;
import com.liferay.logan.lib.model.LogThrowable;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * Class representing a 'rule' to scan for issues.
 */
public abstract class Inspector {

    /**
     * Returns the long description of the issue, taken from its metadata.
     * @return The description for this rule.
     */
    public String getIssueDescription() {
        return this.metadata.getDescription();
    }

    /**
     * Returns the human readable name of the issue.
     * @return The human name for this issue.
     */
    public String getIssueName() {
        return this.metadata.getName();
    }

    /**
     * Returns the human concise description of the issue.
     * @return The human description for this issue.
     */
    public String getIssueSummary() {
        return this.metadata.getSummary();
    }

    public ResultSummary getResultSummary() { return this._resultSummary; }

    /**
     * This function actually runs the inspector on a single message at a time.
     *
     * One of the basic assumptions here is that a log message can either be informational
     * OR it may propagate info of what caused an error in a Throwable. Besides, if there was an
     * error in a LogMessage, that will be reflected in the message contents.
     *
     * @param logEvent The LogEvent object to be inspected
     * @return The output of the inspection as a LogEventInspectionResult object.
     */
    public LogEventInspectionResult inspect(LogEvent logEvent) {
        // UNKNOWN is kept only for a null event or null message; Logan stores any non-OK result,
        // so such events are still added to the summary.
        LogEventInspectionResult result = new LogEventInspectionResult( Severity.UNKNOWN );

        if (logEvent == null) {
            return result;
        }

        LogMessage logMessage = logEvent.getMessage();

        if (logMessage == null)  {
            return result;
        }

        // The default severity is OK - the checkInLogMessage and checkInLogThrowable
        // can reflect a different result.
        result.setSeverity( Severity.OK );
        result.setLogEvent( logEvent );

        String logMessageContents = logMessage.getContents();
        // Contents are passed as non-null by annotation only; a null from getContents is not
        // guarded here.
        Severity messageResult = checkInLogMessage(logMessageContents);
        result.setSeverityIfWorse( messageResult );

        LogThrowable logThrowable = logEvent.getThrowable();
        Severity throwableResult = Severity.OK;

        // Without a throwable the second check is skipped and OK leaves the severity unchanged.
        if (logThrowable != null) {
            String exception = logThrowable.getException();
            throwableResult = checkInLogThrowable(exception);
        }

        result.setSeverityIfWorse( throwableResult );
        return result;
    }

    /**
     * Lets a subclass swap in its own summary; call it in the constructor before any inspection.
     */
    public void setResultSummary(ResultSummary resultSummary) {
        this._resultSummary = resultSummary;
    }

    /**
     * Sub classes must implement this, in order to determine the severity based on
     * the content of the log message
     *
     * @param logMessage the text in the log message
     * @return The severity level based on the log message contents.
     */
    protected abstract Severity checkInLogMessage(@Nonnull String logMessage);

    /**
     * Sub classes must implement this, in order to determine the severity based on
     * the content of the Throwable in the log message
     *
     * @param exception the throwable in the log message
     * @return The severity level based on the throwable contents.
     */
    protected abstract Severity checkInLogThrowable(@Nonnull String exception);


    /**
     * This is a protected function invoked during the inspector initialization in order to
     * initialize the metadata.
     * @param descriptionPath the resource path to the description file.
     * @throws IOException if the description file cannot be read
     */
    protected void loadMetadata(String name, String summary, String descriptionPath) throws IOException {
        // Read first, so a missing file throws before metadata is set and metadata stays null.
        String description = IOUtil.getFileContentsFromResources(descriptionPath);
        this.metadata = new Metadata();
        this.metadata.setDescription( description );
        this.metadata.setName( name );
        this.metadata.setSummary( summary );
    }

    /**
     * This class must contain a Metadata member, which contains the description
     */
    protected Metadata metadata;

    /**
     * Built during field initialization with this, before the subclass constructor body runs.
     */
    private ResultSummary _resultSummary = new DefaultResultSummary(this);
}
