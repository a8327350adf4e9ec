/*
 * Builds LogEvent objects from an XML log through SAX callbacks. A start tag for an event creates
 * a new current event from its level, logger, thread and timestamp attributes. Location-info start
 * tags and message and throwable end tags fill in that event, and the event end tag appends it to
 * the list that getEventList exposes once parsing is done.
 */
package com.liferay.logan.lib.parser.xml.handler;

import com.liferay.logan.lib.constants.XmlConstants;
import com.liferay.logan.lib.model.LogEvent;
import com.liferay.logan.lib.model.LogLocationInfo;
import com.liferay.logan.lib.model.LogMessage;
import com.liferay.logan.lib.model.LogThrowable;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFileParserHandler extends DefaultHandler {

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// SAX may deliver one text node in several chunks, so the chunks are appended rather than
		// assigned.
		_data.append(new String(ch, start, length));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (qName.equals(XmlConstants.XML_ELEMENT_EVENT)) {
			_eventList.add(_logEvent);
		}

		if (qName.equals(XmlConstants.XML_ELEMENT_MESSAGE)) {
			_addMessageToEntry();
		}

		if (qName.equals(XmlConstants.XML_ELEMENT_THROWABLE)) {
			_addThrowableToEntry();
		}

		// The buffer is cleared after every end tag, so a message or throwable gets only the text
		// read since the previous closing tag.
		_data = new StringBuilder();
	}

	/**
	 * Returns the handler's own list, not a copy, and it is complete only after the parser has
	 * finished the document.
	 */
	public List<LogEvent> getEventList() {
		return _eventList;
	}

	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes atts)
		throws SAXException {

		if (qName.equals(XmlConstants.XML_ELEMENT_EVENT)) {
			_createEventElement(atts);
		}

		if (qName.equals(XmlConstants.XML_ELEMENT_LOCATION_INFO)) {
			_addLocationInfoToEvent(atts);
		}
	}

	/**
	 * Attributes missing from the tag come back as null from getValue and are passed on as null.
	 * An event start tag must come first, because this writes into the current event.
	 */
	private void _addLocationInfoToEvent(Attributes atts) {
		String className = atts.getValue(XmlConstants.XML_ATTRIBUTE_CLASS);
		String method = atts.getValue(XmlConstants.XML_ATTRIBUTE_METHOD);
		String file = atts.getValue(XmlConstants.XML_ATTRIBUTE_FILE);
		String line = atts.getValue(XmlConstants.XML_ATTRIBUTE_LINE);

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
		String level = atts.getValue(XmlConstants.XML_ATTRIBUTE_LEVEL);
		String logger = atts.getValue(XmlConstants.XML_ATTRIBUTE_LOGGER);
		String thread = atts.getValue(XmlConstants.XML_ATTRIBUTE_THREAD);
		String timestamp = atts.getValue(
			XmlConstants.XML_ATTRIBUTE_TIMESTAMP);

		_logEvent = new LogEvent(level, logger, thread, timestamp);
	}

	private StringBuilder _data = new StringBuilder();
	private List<LogEvent> _eventList = new ArrayList<>();
	/**
	 * The event being filled: replaced at each event start tag, and null until the first one.
	 */
	private LogEvent _logEvent;

}
