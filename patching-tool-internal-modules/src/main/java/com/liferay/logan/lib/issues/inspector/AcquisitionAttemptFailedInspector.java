/*
 * Flags connection pool acquisition failures in a log event: the marker text in the message, or
 * the checkout timeout SQLException in the throwable, makes the event FATAL, and anything else
 * stays OK.
 */
package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.constants.MetadataConstants;
import com.liferay.logan.lib.issues.inspector.result.Severity;

import java.io.IOException;

import javax.annotation.Nonnull;

public class AcquisitionAttemptFailedInspector extends Inspector {
    public AcquisitionAttemptFailedInspector() throws IOException {
        super();
        // Reads the description resource during construction, so a missing or unreadable resource
        // makes construction fail.
        loadMetadata(
                _NAME,
                _SUMMARY,
                _METADATA_FILE
        );
    }

    @Override
    protected Severity checkInLogMessage( @Nonnull String logMessage) {

        // Matching is a case-sensitive substring test, so the three exclamation marks must appear
        // exactly.
        if (logMessage.contains( _C3PO_ERROR_MESSAGE )) {
            return Severity.FATAL;
        }

        return Severity.OK;
    }

    @Override
    protected Severity checkInLogThrowable(@Nonnull String exception) {
        if (exception.contains( _C3PO_ERROR_THROWABLE )) {
            return Severity.FATAL;
        }
        return Severity.OK;
    }

    private static final String _C3PO_ERROR_MESSAGE = "Acquisition Attempt Failed!!!";
    private static final String _C3PO_ERROR_THROWABLE ="java.sql.SQLException: An attempt by a client to checkout a Connection has timed out.";
    private static final String _METADATA_FILE = MetadataConstants.METADATA_FOLDER + "/c3po-acquisition-failed.txt";
    private static final String _NAME =  "AcquisitionAttemptFailed";
    private static final String _SUMMARY = "Error thrown by C3PO when no connections are available in the pool even after a given timeout";

}
