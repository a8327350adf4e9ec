/*
 * Chooses a parser from the file name alone: names ending in ".xml" get the XML parser and all
 * others the Tomcat log parser. The suffix match is case-sensitive.
 */
package com.liferay.logan.lib.parser.factory;

import com.liferay.logan.lib.parser.FileParser;
import com.liferay.logan.lib.parser.tomcatlog.TomcatLogFileParser;
import com.liferay.logan.lib.parser.xml.XmlFileParser;

public class FileParserFactory {

	public FileParser createParser(String fileName) {
		if (fileName.endsWith(".xml")) {
			return new XmlFileParser();
		}

		return new TomcatLogFileParser();
	}
}
