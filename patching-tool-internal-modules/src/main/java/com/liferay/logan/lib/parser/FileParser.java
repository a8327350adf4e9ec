/*
 * Contract for turning one log file into its list of parsed events, failing with a parse
 * exception.
 */
package com.liferay.logan.lib.parser;

import com.liferay.logan.exceptions.LoganException;
import com.liferay.logan.lib.model.LogEvent;

import java.io.File;
import java.util.List;

public interface FileParser {

	public List<LogEvent> parseFile(File file)
		throws LoganException.CannotParseFile;
}
