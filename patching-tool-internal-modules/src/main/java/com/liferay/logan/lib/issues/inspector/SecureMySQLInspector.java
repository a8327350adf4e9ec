/*
 * Rates an event WARN when its message contains the driver's notice about enabling SSL and
 * supplying a truststore; the throwable check always answers OK.
 */
package com.liferay.logan.lib.issues.inspector;

import com.liferay.logan.lib.constants.MetadataConstants;
import com.liferay.logan.lib.issues.inspector.result.Severity;

import java.io.IOException;

import javax.annotation.Nonnull;

public class SecureMySQLInspector extends Inspector {

    public SecureMySQLInspector() throws IOException {
        super();
        // Metadata is loaded at construction, so the description resource must be on the class
        // path for this inspector to be created.
        loadMetadata(_NAME, _SUMMARY, _METADATA_FILE);
    }

    @Override
    protected Severity checkInLogMessage(@Nonnull String logMessage) {

        // This is a substring match on a fragment, so the wording around the notice may vary.
        if (logMessage.contains( _WARN_MESSAGE )) {
            return Severity.WARN;
        }
        return Severity.OK;
    }

    @Override
    protected Severity checkInLogThrowable(@Nonnull String exception) {
        // This is a warning message, not an exception - no related check

        return Severity.OK;
    }

    private static final String _METADATA_FILE =   MetadataConstants.METADATA_FOLDER + "/secure-mysql-warning.txt";
    private static final String _NAME = "SecureMySQLConnection";
    private static final String _SUMMARY = "Warning reported by the driver when SSL is enabled but no truststore is provided";
    private static final String _WARN_MESSAGE = "set useSSL=true and provide truststore";
}
