package com.liferay.tools.patching.internal.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InternalStringUtil {

	/**
	 * The last run of digits, so "6210-sp7" gives 7; 0 when there is none.
	 */
	public static int getLastNumber(String s) {
		Matcher matcher = _lastNumberPattern.matcher(s);

		if (matcher.find()) {
			return Integer.parseInt(matcher.group(1));
		}

		return 0;
	}

	/**
	 * Trailing non-digits may follow the run, so "7.0.10-ga1x" gives 1, not 10.
	 */
	private static final Pattern _lastNumberPattern = Pattern.compile(
		"(\\d+)\\D*$");

}
