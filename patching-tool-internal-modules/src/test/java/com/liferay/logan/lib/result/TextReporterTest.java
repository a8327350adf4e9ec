/*
 * Checks the text report. A null analysis gives "Nothing to report", and the report of the sample
 * log starts with the verdict, names the file, and lists each inspector with its status, summary,
 * hit count and hit lines.
 */
package com.liferay.logan.lib.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.logan.lib.Logan;
import com.liferay.logan.lib.LoganTest;

import org.junit.jupiter.api.Test;

public class TextReporterTest {

	@Test
	public void testGetResult() throws Exception {
		assertEquals("Nothing to report", new TextReporter(null).getResult());

		// Reuses LoganTest's sample log, so editing it changes the expected hit line below.
		String result = new TextReporter(
			new Logan(
				LoganTest.writeFile("catalina.log", LoganTest.TOMCAT_LOG)).
					analyze()).getResult();

		assertTrue(result.startsWith("Verdict: UNHEALTHY"));
		assertTrue(result.contains("File: catalina.log\n"));
		assertTrue(
			result.contains(
				"  OutOfMemoryError [UNHEALTHY]: Sign that the JVM ran out " +
					"of memory\n    We found 1 issue(s), please see below\n" +
						"    - FATAL 2024-05-01 10:00:00.000 Unexpected\n"));
		// SocketException is still listed, as HEALTHY, although it found nothing.
		assertTrue(result.contains("  SocketException [HEALTHY]: "));
	}

}
