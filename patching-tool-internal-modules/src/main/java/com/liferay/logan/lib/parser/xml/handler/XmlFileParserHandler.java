package com.liferay.logan.lib.parser.xml.handler;

import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.model.LogLocationInfo;
import com.liferay.logan.lib.model.LogMessage;
import com.liferay.logan.lib.model.LogThrowable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that turns a log4j XML layout stream into a list of LogEvent objects. One instance
 * collects events from one parse; reuse keeps appending to the same list.
 */
public class XmlFileParserHandler extends DefaultHandler {

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// SAX may deliver an element's text in several chunks, so the text is accumulated rather
		// than assigned.
		_data.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals(_EVENT_ELEMENT)) {
			// The same event object is added once per closing event tag; a new one is only created
			// by the next opening event tag.
			_eventList.add(_logEvent);
		}

		if (qName.equals(_LOG_MESSAGE_ELEMENT)) {
			_addMessageToEntry();
		}

		if (qName.equals(_LOG_THROWABLE_ELEMENT)) {
			_addThrowableToEntry();
		}

		// Text is reset after every closing tag, so message and throwable text only holds what
		// came after the previous end tag.
		_data = new StringBuilder();
	}

	public List<LogEvent> getEventList() {
		return _eventList;
	}

	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes atts)
		throws SAXException {

		if (qName.equals(_EVENT_ELEMENT)) {
			_createEventElement(atts);
		}

		if (qName.equals(_LOG_LOCATION_INFO_ELEMENT)) {
			_addLocationInfoToEvent(atts);
		}
	}

	/**
	 * Location info is read from attributes on the start tag, not from element text; missing
	 * attributes come through as null.
	 */
	private void _addLocationInfoToEvent(Attributes atts) {
		String className = atts.getValue("class");
		String method = atts.getValue("method");
		String file = atts.getValue("file");
		String line = atts.getValue("line");

		LogLocationInfo locationInfo = new LogLocationInfo(
			className, method, file, line);

		_logEvent.setLogLocationInfo(locationInfo);
	}

	private void _addMessageToEntry() {
		LogMessage message = new LogMessage(_data.toString());

		_logEvent.setMessage(message);
	}

	private void _addThrowableToEntry() {
		LogThrowable throwable = new LogThrowable(_data.toString());

		_logEvent.setThrowable(throwable);
	}

	private void _createEventElement(Attributes atts) {
		String level = atts.getValue("level");
		String logger = atts.getValue("logger");
		String thread = atts.getValue("thread");
		String timestamp = atts.getValue("timestamp");

		// Each opening event tag replaces the current event, so message, throwable and location
		// elements attach to the most recent event.
		_logEvent = new LogEvent(level, logger, thread, timestamp);
	}

	private static final String _EVENT_ELEMENT = "log4j:event";

	private static final String _LOG_LOCATION_INFO_ELEMENT =
		"log4j:locationInfo";

	private static final String _LOG_MESSAGE_ELEMENT = "log4j:message";

	private static final String _LOG_THROWABLE_ELEMENT = "log4j:throwable";

	private StringBuilder _data = new StringBuilder();
	private List<LogEvent> _eventList = new ArrayList<>();
	private LogEvent _logEvent;

}
