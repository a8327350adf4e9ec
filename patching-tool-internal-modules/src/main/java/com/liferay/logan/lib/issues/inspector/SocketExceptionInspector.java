/*
 * Rates an event WARN when its message mentions SocketException or its throwable names
 * java.net.SocketException, and puts a SocketExceptionResultSummary in place of the default
 * summary so that its hits are summarised by that type.
 */
package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.constants.MetadataConstants;
import com.liferay.logan.lib.issues.inspector.result.Severity;
import com.liferay.logan.lib.issues.inspector.result.SocketExceptionResultSummary;

import java.io.IOException;

import javax.annotation.Nonnull;

public class SocketExceptionInspector extends Inspector {
    public SocketExceptionInspector() throws IOException {
        super();
        loadMetadata(_NAME, _SUMMARY, _METADATA_FILE);
        // Runs after super(), whose field initializer has already set a DefaultResultSummary; this
        // replacement is the summary that Logan later reads for this inspector.
        this.setResultSummary( new SocketExceptionResultSummary(this) );
    }

    @Override
    protected Severity checkInLogMessage(@Nonnull String logMessage) {
        if (logMessage.contains(_SOCKET_EXCEPTION_SHORT)) {
            return Severity.WARN;
        }
        return Severity.OK;
    }

    @Override
    protected Severity checkInLogThrowable(@Nonnull String exception) {
        // Throwables need the qualified name: "java.net.SocketException: Connection reset" gives
        // WARN, while "SocketException: Connection reset" stays OK here, though the same text in
        // the message would match the short form.
        if (exception.contains( _SOCKET_EXCEPTION_LONG )) {
            return Severity.WARN;
        }
        return Severity.OK;
    }

    private static final String _METADATA_FILE =   MetadataConstants.METADATA_FOLDER + "/socket-exception.txt";
    private static final String _NAME = "SocketException";
    private static final String _SUMMARY = "SocketExceptions are a sign of a network communication failure, and should only be cause for alarm if there are too many of them occurring in a short time-frame.";
    private static final String _SOCKET_EXCEPTION_SHORT = "SocketException";
    private static final String _SOCKET_EXCEPTION_LONG = "java.net.SocketException";
}
