package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.constants.MetadataConstants;
import com.liferay.logan.lib.issues.inspector.result.Severity;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * One of the connection pool libs that Liferay uses is Hikari. It logs a predefined
 * bit of text any time it detects that the wall clock differs significantly from a
 * monotonic counter.
 */
public class HikariClockLeapInspector extends Inspector {

    /**
     * Throws IOException when the description resource cannot be read, which InspectorStore
     * catches.
     */
    public HikariClockLeapInspector() throws IOException {
        super();
        loadMetadata(_NAME, _SUMMARY, _METADATA_FILE);
    }

    @Override
    protected Severity checkInLogMessage(@Nonnull String logMessage) {
        // Substring match on the fixed phrase; any message containing it counts as WARN.
        if (logMessage.contains( _HIKARI_WARN_MESSAGE )) {
            return Severity.WARN;
        }
        return Severity.OK;
    }

    @Override
    protected Severity checkInLogThrowable(@Nonnull String exception) {
        // No checks for the throwable here - the message is self explanatory

        return Severity.OK;
    }
    private static final String _HIKARI_WARN_MESSAGE =  "Thread starvation or clock leap detected";
    private static final String _METADATA_FILE =  MetadataConstants.METADATA_FOLDER + "/hikari.txt";
    private static final String _NAME =  "HikariClockLeapWarning";
    private static final String _SUMMARY =  "Hikari reported that its internal clock deviated from the wall time";
}
