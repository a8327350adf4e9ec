/*
 * Detects OutOfMemoryError in a log event's message or throwable text, rating the fully qualified
 * class name FATAL and a bare mention ERROR.
 */
package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.constants.MetadataConstants;
import com.liferay.logan.lib.issues.inspector.result.Severity;

import java.io.IOException;

import javax.annotation.Nonnull;

public class OutOfMemoryErrorInspector extends Inspector {
    public OutOfMemoryErrorInspector() throws IOException {
        super();
        loadMetadata(
                _NAME,
                _SUMMARY,
                _METADATA_FILE
        );
    }

    @Override
    protected Severity checkInLogMessage( @Nonnull String logMessage) {
        // The qualified name is tested first because the short name is a substring of it:
        // "java.lang.OutOfMemoryError: Java heap space" yields FATAL, while "OutOfMemoryError
        // raised" yields ERROR; in the reverse order, FATAL could never be returned.
        if (logMessage.contains( _OUT_OF_MEMORY_ERROR_LONG )) {
            return Severity.FATAL;
        }

        if (logMessage.contains( _OUT_OF_MEMORY_ERROR_SHORT )) {
            return Severity.ERROR;
        }
        return Severity.OK;
    }

    @Override
    protected Severity checkInLogThrowable(@Nonnull String exception) {

        // Same order as for the message; Inspector keeps the worse of the two results.
        if (exception.contains(  _OUT_OF_MEMORY_ERROR_LONG )) {
            return Severity.FATAL;
        }

        if (exception.contains( _OUT_OF_MEMORY_ERROR_SHORT )) {
            return Severity.ERROR;
        }

        return Severity.OK;
    }
    private static final String _METADATA_FILE =  MetadataConstants.METADATA_FOLDER + "/oome.txt";
    private static final String _NAME =  "OutOfMemoryError";
    private static final String _OUT_OF_MEMORY_ERROR_LONG = "java.lang.OutOfMemoryError";
    private static final String _OUT_OF_MEMORY_ERROR_SHORT = "OutOfMemoryError";
    private static final String _SUMMARY = "Sign that the JVM ran out of memory";
}
