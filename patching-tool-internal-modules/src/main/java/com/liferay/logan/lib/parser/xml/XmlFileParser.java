/*
 * Parses an XML log file with a validating SAX parser, feeding it to a handler that builds the
 * list returned. The file is streamed between a synthetic opening and closing tag, so several
 * top-level event elements form a single well-formed document.
 */
package com.liferay.logan.lib.parser.xml;

import com.liferay.logan.exceptions.LoganException;
import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.parser.FileParser;
import com.liferay.logan.lib.parser.xml.handler.XmlFileParserHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XmlFileParser implements FileParser {

	@Override
	public List<LogEvent> parseFile(File file)
		throws LoganException.CannotParseXML {

		SAXParserFactory factory = SAXParserFactory.newInstance();

		// Requests validation; any SAXException raised while parsing aborts the whole file.
		factory.setValidating(true);

		XmlFileParserHandler handler = new XmlFileParserHandler();

		SAXParser saxParser = null;

		try {
			saxParser = factory.newSAXParser();

			saxParser.parse(_wrapFileInRootElement(file), handler);
		}
		catch (IOException | ParserConfigurationException | SAXException e) {
			// Any I/O, configuration or parse failure, including a missing file, is printed and
			// rethrown as CannotParseXML, so no partial event list is returned.
			e.printStackTrace();

			throw new LoganException.CannotParseXML(file);
		}

		return handler.getEventList();
	}

	private List<InputStream> _getWrap(File file)
		throws FileNotFoundException {

		return Arrays.asList(new ByteArrayInputStream("<dummy>".getBytes()),
				new FileInputStream(file),
				new ByteArrayInputStream("</dummy>".getBytes()));
	}

	private SequenceInputStream _wrapFileInRootElement(File file)
		throws FileNotFoundException {

		return new SequenceInputStream(
				Collections.enumeration(_getWrap(file)));
	}

}
