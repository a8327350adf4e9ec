package com.liferay.logan.lib.constants;

/**
 * Group names are shared with the pattern below so lookups by name match.
 */
public class RegexConstants {
    /**
     * The names associated with the timestamp, level, thread name, logger, line number and
     * message groups when using a naively written Log4j pattern.
     */
    public static final String REGEX_GROUP_LEVEL = "level";
    public static final String REGEX_GROUP_LINE = "line";
    public static final String REGEX_GROUP_LOGGER = "logger";
    public static final String REGEX_GROUP_MESSAGE = "message";
    public static final String REGEX_GROUP_THREAD = "thread";
    public static final String REGEX_GROUP_TIMESTAMP = "timestamp";

    /**
     * This is the regex applied to each individual line of a log file. It captures the
     * timestamp, level, thread name, logger, line number and message as named groups.
     */
    public static final String REGEX_TOMCAT_LOG =
            "(?<"+ REGEX_GROUP_TIMESTAMP +">.*)" +
            "\\s+" +
            "(?<" + REGEX_GROUP_LEVEL +">([^\\s]+))" +
            "\\s+" +
            "\\[(?<" + REGEX_GROUP_THREAD +">[^\\[]*)\\]" +
            "\\[((?<" + REGEX_GROUP_LOGGER +">[^\\[]*):(?<" + REGEX_GROUP_LINE + ">\\d*))\\]" +
            "\\s+" +
            "(?<" + REGEX_GROUP_MESSAGE +">.*)";
}
