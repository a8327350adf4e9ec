package com.liferay.tools.patching.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class XMLUtil {

	public static Document getDocument(InputStream is) throws Exception {
		DocumentBuilderFactory documentBuilderFactory =
			DocumentBuilderFactory.newInstance();

		// The factory keeps its defaults, so parsing is not namespace aware.
		return documentBuilderFactory.newDocumentBuilder().parse(is);
	}

	/**
	 * The trimmed text of the first element with the tag name, or null when
	 * there is none.
	 */
	public static String getTextContent(Document document, String tagName) {
		NodeList nodeList = document.getElementsByTagName(tagName);

		if (nodeList.getLength() == 0) {
			return null;
		}

		// Only the first match in document order is read; later ones are ignored.
		return nodeList.item(0).getTextContent().trim();
	}

}
