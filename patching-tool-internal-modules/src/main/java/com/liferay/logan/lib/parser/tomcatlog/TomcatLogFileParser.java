/*
 * Parses a plain-text log line by line. Each line matching the Tomcat log pattern starts a new
 * event, and the non-matching lines after it are buffered and attached to that event as its
 * throwable text. The buffer is flushed when the next header line arrives and once more after the
 * last line.
 */
package com.liferay.logan.lib.parser.tomcatlog;

import com.liferay.logan.exceptions.LoganException;
import com.liferay.logan.lib.constants.RegexConstants;
import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.model.LogLocationInfo;
import com.liferay.logan.lib.model.LogMessage;
import com.liferay.logan.lib.model.LogThrowable;
import com.liferay.logan.lib.parser.FileParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TomcatLogFileParser implements FileParser {

	@Override
	public List<LogEvent> parseFile(File file)
		throws LoganException.CannotParseFile {

		Stack<LogEvent> events = new Stack<>();

		try (BufferedReader reader = Files.newBufferedReader(file.toPath())) {
			StringBuilder sb = new StringBuilder();

			String line;

			while ((line = reader.readLine()) != null) {
				_processLine(line, events, sb);
			}

			// Flushes the continuation lines after the final header, which would otherwise be
			// lost.
			_addLogThrowable(events, sb);
		}
		catch (IOException ioe) {
			throw new LoganException.CannotParseFile(file);
		}

		return events;
	}

	private void _addLogThrowable(Stack<LogEvent> events, StringBuilder sb) {
		if (!events.isEmpty() && (sb.length() > 0)) {
			LogEvent latestLogEvent = events.peek();
			LogThrowable logThrowable = new LogThrowable(sb.toString());
			latestLogEvent.setThrowable(logThrowable);
		}
	}

	private LogEvent _createLogEvent(Matcher matcher) {
		String timestamp = matcher.group(
			RegexConstants.REGEX_GROUP_TIMESTAMP);
		String level = matcher.group(RegexConstants.REGEX_GROUP_LEVEL);
		String message = matcher.group(RegexConstants.REGEX_GROUP_MESSAGE);
		String logger = matcher.group(RegexConstants.REGEX_GROUP_LOGGER);
		String thread = matcher.group(RegexConstants.REGEX_GROUP_THREAD);
		String line = matcher.group(RegexConstants.REGEX_GROUP_LINE);

		LogEvent logEvent = new LogEvent(level, logger, thread, timestamp);
		// The pattern yields no method or file, so the logger name fills in the class, a fixed
		// placeholder fills the method, and the logger name plus ".java" fills the file.
		LogLocationInfo logLocationInfo = new LogLocationInfo(logger,
				"UNKNOWN()", logger + ".java", line);

		logEvent.setLogLocationInfo(logLocationInfo);

		LogMessage logMessage = new LogMessage(message);

		logEvent.setMessage(logMessage);

		return logEvent;
	}

	private void _processLine(String line, Stack<LogEvent> events,
			StringBuilder sb) {

		Matcher matcher = _pattern.matcher(line);

		if (matcher.matches()) {
			// This must run before the push so the buffered lines go to the previous event. Lines
			// before the first header are discarded, because no event exists yet to receive them.
			_addLogThrowable(events, sb);

			events.push(_createLogEvent(matcher));

			sb.setLength(0);
		}
		else {
			// Lines are joined with no separator, so a three-line stack trace becomes one unbroken
			// string.
			sb.append(line);
		}
	}

	private Pattern _pattern = Pattern.compile(RegexConstants.REGEX_TOMCAT_LOG);
}
