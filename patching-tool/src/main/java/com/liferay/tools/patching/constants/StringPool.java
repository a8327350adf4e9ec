/*
 * Holds the platform line separator, read once when the class loads.
 */
package com.liferay.tools.patching.constants;

public class StringPool {

	public static final String LINE_SEPARATOR = System.lineSeparator();

}
