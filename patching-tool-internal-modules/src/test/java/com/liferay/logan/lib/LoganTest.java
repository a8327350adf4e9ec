/*
 * Tests the log analyzer end to end. It writes sample logs into the working directory, runs
 * Logan.analyze on them, and checks the per-file inspector results, the overall unhealthy verdict
 * and the socket exception threshold. The same five events are fed once as plain text and once as
 * log4j XML events, and both formats must yield the same hit counts. TOMCAT_LOG and writeFile are
 * public so that TextReporterTest can reuse them.
 */
package com.liferay.logan.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.liferay.logan.lib.issues.inspector.result.Severity;
import com.liferay.logan.lib.issues.inspector.result.Status;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LoganTest {

	/**
	 * Five events: an OutOfMemoryError with one stack frame, a Hikari clock leap warning, an
	 * acquisition failure, a MySQL SSL warning, and a plain INFO startup line that _assertFindings
	 * expects to match none of the checked inspectors. The growing indentation is only layout, and
	 * the only leading whitespace in the text is the tab before the stack frame.
	 */
	public static final String TOMCAT_LOG =
		"2024-05-01 10:00:00.000 ERROR [exec-1][PortalImpl:120] Unexpected\n" +
			"java.lang.OutOfMemoryError: Java heap space\n" +
				"\tat com.example.Foo.bar(Foo.java:10)\n" +
					"2024-05-01 10:00:01.000 WARN  [housekeeper][HikariPool:766] " +
						"Thread starvation or clock leap detected\n" +
							"2024-05-01 10:00:02.000 ERROR [main][Pool:1] " +
								"Acquisition Attempt Failed!!! Clearing\n" +
									"2024-05-01 10:00:03.000 WARN  [main][Mysql:1] " +
										"set useSSL=true and provide truststore\n" +
											"2024-05-01 10:00:04.000 INFO  [main][Startup:1] " +
												"Server started\n";

	/**
	 * Writes UTF-8 bytes relative to the current directory and overwrites any earlier file of the
	 * same name, which is why tests can reuse names such as catalina.log.
	 */
	public static File writeFile(String name, String content)
		throws Exception {

		File file = new File(name);

		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));

		return file;
	}

	@Test
	public void testAnalyze() throws Exception {
		_assertFindings(writeFile("catalina.log", TOMCAT_LOG));
		// XML form of the same five events; the OutOfMemoryError stack trace goes in the throwable
		// element instead of the message, yet the expected counts are identical.
		_assertFindings(
			writeFile(
				"catalina.xml",
				_xmlEvent("ERROR", "Unexpected", "java.lang.OutOfMemoryError: " +
					"Java heap space\n\tat com.example.Foo.bar(Foo.java:10)") +
					_xmlEvent(
						"WARN", "Thread starvation or clock leap detected",
						null) +
							_xmlEvent(
								"ERROR", "Acquisition Attempt Failed!!! Clearing",
								null) +
									_xmlEvent(
										"WARN",
										"set useSSL=true and provide truststore",
										null) +
											_xmlEvent("INFO", "Server started", null)));
	}

	@Test
	public void testSkipsUnparseableFileAndReportsEachFileAlone()
		throws Exception {

		// broken.xml holds an unclosed event; analysis must still finish and report the other two
		// files.
		LoganReport report = new Logan(
			writeFile("broken.xml", "<log4j:event level=\"INFO\">"),
			writeFile("catalina.log", TOMCAT_LOG),
			writeFile(
				"clean.log",
				"2024-05-01 10:00:04.000 INFO  [main][Startup:1] Started\n")
		).analyze();

		List<FileReport> fileReports = report.getFileReports();

		// Only two reports remain because the unparseable file contributes none, and catalina.log
		// alone makes the combined report unhealthy.
		assertEquals(2, fileReports.size());
		assertTrue(report.isUnhealthy());

		for (FileReport fileReport : fileReports) {
			boolean clean = fileReport.getFileName().equals("clean.log");

			// Each file is judged alone: clean.log must have empty results in every inspector
			// summary, while catalina.log must have at least one hit, so the test fails if hits
			// from one file show up in another file's report.
			assertEquals(
				clean,
				fileReport.getResults().values().stream().allMatch(
					summary -> summary.getInspectionResults().isEmpty()),
				fileReport.getFileName());
		}
	}

	@Test
	public void testSocketExceptionThreshold() throws Exception {
		// 100 socket exceptions stay healthy and 101 turn the report unhealthy, so the limit is
		// strictly more than 100 occurrences.
		assertFalse(_analyzeSocketExceptions(100).isUnhealthy());

		LoganReport report = _analyzeSocketExceptions(101);

		assertTrue(report.isUnhealthy());
		assertEquals(
			Status.UNHEALTHY,
			report.getFileReports().get(0).getResults().get(
				"SocketExceptionInspector").getStatus());
	}

	private LoganReport _analyzeSocketExceptions(int count) throws Exception {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < count; i++) {
			sb.append(
				"2024-05-01 10:00:00.000 WARN  [main][Client:1] " +
					"java.net.SocketException: Connection reset\n");
		}

		return new Logan(writeFile("socket.log", sb.toString())).analyze();
	}

	/**
	 * Expects exactly one hit for each of the four inspectors matching the sample events.
	 * SocketExceptionInspector must still have a summary, with an empty result list.
	 */
	private void _assertFindings(File file) {
		LoganReport report = new Logan(file).analyze();

		assertTrue(report.isUnhealthy());

		FileReport fileReport = report.getFileReports().get(0);

		// OutOfMemoryError and acquisition failures are counted under FATAL and the other two
		// under WARN; a hit filed under another severity would give 0 here.
		assertEquals(
			1,
			fileReport.getHitCountByInspectorName(
				Severity.FATAL, "OutOfMemoryErrorInspector"));
		assertEquals(
			1,
			fileReport.getHitCountByInspectorName(
				Severity.WARN, "HikariClockLeapInspector"));
		assertEquals(
			1,
			fileReport.getHitCountByInspectorName(
				Severity.FATAL, "AcquisitionAttemptFailedInspector"));
		assertEquals(
			1,
			fileReport.getHitCountByInspectorName(
				Severity.WARN, "SecureMySQLInspector"));
		assertEquals(
			0,
			fileReport.getResults().get(
				"SocketExceptionInspector").getInspectionResults().size());
	}

	/**
	 * Builds one log4j:event with a fixed logger, timestamp and thread. The message and the
	 * optional throwable are wrapped in CDATA so their text needs no escaping, and events are
	 * concatenated without a root element.
	 */
	private String _xmlEvent(String level, String message, String throwable) {
		String xml =
			"<log4j:event logger=\"test\" timestamp=\"1714557600000\" " +
				"level=\"" + level + "\" thread=\"main\">\n" +
					"<log4j:message><![CDATA[" + message +
						"]]></log4j:message>\n";

		if (throwable != null) {
			xml += "<log4j:throwable><![CDATA[" + throwable +
				"]]></log4j:throwable>\n";
		}

		return xml + "</log4j:event>\n";
	}

}
