package com.liferay.tools.patching.util;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class TimeUtil {

	/**
	 * UTC time to the second, such as "2020-01-31T10:00:00Z".
	 */
	public static String getCurrentTimeAsISO() {
		// Truncating drops the fraction, so ISO_INSTANT prints no fractional seconds.
		return DateTimeFormatter.ISO_INSTANT.format(
			Instant.now().truncatedTo(ChronoUnit.SECONDS));
	}

}
