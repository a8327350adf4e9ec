/*
 * Defines the checked exceptions used in log analysis: a base type, a parse failure that carries
 * the file's absolute path, an XML-specific subtype of that failure, and an inspection failure
 * that adds a prefix to its message.
 */
package com.liferay.logan.exceptions;

import java.io.File;

public class LoganException extends Exception {
    private static final long serialVersionUID = 1L;

    public static class CannotParseFile extends LoganException {
        private static final long serialVersionUID = 1L;

        public CannotParseFile(File file) {
            super( "Cannot parse " + file.getAbsolutePath() );
        }

    }

    public static class CannotParseXML extends CannotParseFile {
        private static final long serialVersionUID = 1L;

        public CannotParseXML(File xml) {
            super(xml);
        }
    }
    public static class InspectionError extends LoganException {
        private static final long serialVersionUID = 1L;

        /**
         * Logan wraps a parse failure's message in this exception, so the logged text reads like
         * "Cannot inspect the file - Cannot parse /logs/a.log".
         */
        public InspectionError(String msg) {super("Cannot inspect the file - " + msg);}
    }

    public LoganException() {

    }

    public LoganException(String message) {
        super(message);
    }

    public LoganException(Throwable cause) {
        super(cause);
    }
}
