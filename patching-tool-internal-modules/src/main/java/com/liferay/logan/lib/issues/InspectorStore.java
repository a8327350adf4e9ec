package com.liferay.logan.lib.issues;

import com.liferay.logan.lib.issues.inspector.AcquisitionAttemptFailedInspector;
import com.liferay.logan.lib.issues.inspector.HikariClockLeapInspector;
import com.liferay.logan.lib.issues.inspector.Inspector;
import com.liferay.logan.lib.issues.inspector.OutOfMemoryErrorInspector;
import com.liferay.logan.lib.issues.inspector.SecureMySQLInspector;
import com.liferay.logan.lib.issues.inspector.SocketExceptionInspector;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores all the various issues used to inspect the log file. These are the
 * inspector modules that define the logic  which analyse each message. New
 * modules have to be added here, otherwise they will not run.
 */
public class InspectorStore {

    /**
     * Returns all the issues held in the store. The set is lazy-loaded.
     * @return Returns all the Issues defined by the library.
     */
    public Set<Inspector> getInspectors() {
        // Built on first call only; later calls return the same set and the same inspector
        // instances.
        if (this._inspectors == null) {
            this._register();
        }
        return this._inspectors;
    }

    /**
     * All inspectors share one try block, so an IOException from one constructor skips every
     * inspector listed after it, and the store stays partly filled without rethrowing.
     */
    private void _register() {
        this._inspectors = new HashSet<>();

        try {
            // Registration order does not control run order since the set is a HashSet.
            this._inspectors.add( new HikariClockLeapInspector());
            this._inspectors.add( new OutOfMemoryErrorInspector());
            this._inspectors.add( new AcquisitionAttemptFailedInspector());
            this._inspectors.add( new SecureMySQLInspector());
            this._inspectors.add( new SocketExceptionInspector());
        } catch (IOException ioe) {
            _log.debug(ioe.getMessage());
            ioe.printStackTrace();
        }
    }


    private Set<Inspector> _inspectors = null;
    private Logger _log = LogManager.getLogger( InspectorStore.class );
}
