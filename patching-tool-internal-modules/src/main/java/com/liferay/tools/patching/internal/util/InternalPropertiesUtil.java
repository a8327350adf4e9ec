/*
 * Reads values from a Properties object with surrounding whitespace trimmed. For paths, it also
 * converts to Unix form and guarantees a trailing slash.
 */
package com.liferay.tools.patching.internal.util;

import com.liferay.tools.patching.util.StringUtil;

import java.util.Properties;

public class InternalPropertiesUtil {

	public static String getPathProperty(Properties property, String key) {
		String path = StringUtil.pathNormalizeToUnix(getProperty(property, key));

		if (path == null) {
			return null;
		}

		if (!path.endsWith("/")) {
			path = path + "/";
		}

		return path;
	}

	/**
	 * A null Properties object or a missing key gives null.
	 */
	public static String getProperty(Properties property, String key) {
		if (property == null) {
			return null;
		}

		String value = property.getProperty(key);

		if (value != null) {
			value = value.trim();
		}

		return value;
	}

}
