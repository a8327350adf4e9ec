/*
 * Names the parts of a log4j XML event record: attributes for timestamp, level, thread, logger and
 * source location, and the event, location info, message and throwable elements.
 */
package com.liferay.logan.lib.constants;

public class XmlConstants {
    /**
     * All of the tag and attribute names used when parsing XML log4j files
     */
    public static final String XML_ATTRIBUTE_CLASS = "class";
    public static final String XML_ATTRIBUTE_FILE = "file";
    public static final String XML_ATTRIBUTE_LEVEL = "level";
    public static final String XML_ATTRIBUTE_LINE = "line";
    public static final String XML_ATTRIBUTE_LOGGER = "logger";
    public static final String XML_ATTRIBUTE_METHOD = "method";
    public static final String XML_ATTRIBUTE_THREAD = "thread";
    public static final String XML_ATTRIBUTE_TIMESTAMP = "timestamp";
    /**
     * Element names carry the log4j: namespace prefix, while the attribute names above have no
     * prefix.
     */
    public static final String XML_ELEMENT_EVENT = "log4j:event";
    public static final String XML_ELEMENT_LOCATION_INFO = "log4j:locationInfo";
    public static final String XML_ELEMENT_MESSAGE = "log4j:message";
    public static final String XML_ELEMENT_THROWABLE = "log4j:throwable";
}
