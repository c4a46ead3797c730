/*
 * Gives XmlParserFinder its element hooks for StAX. Each element is an XMLStreamReader, and the
 * reader's current event supplies the name, the start state and the attribute values.
 */
package com.ixvirix.xmf2.stax;

import com.ixvirix.xmf2.Marshaller;
import com.ixvirix.xmf2.util.XmlParserFinder;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Finds a parser for the element that an XMLStreamReader is on.
 */
public class StaxParserFinder extends XmlParserFinder {

	public StaxParserFinder() {
	}

	public StaxParserFinder(Marshaller parser) {
		super(parser);
	}

	public StaxParserFinder(Marshaller parser, QName... tags) {
		super(parser, tags);
	}

	/**
	 * getName works only while the reader is on a start or end element; on any other event it
	 * throws.
	 */
	protected QName getName(Object element) {
		return ((XMLStreamReader) element).getName();
	}

	/**
	 * The instanceof check makes any other input, such as a GraphModel, answer false instead of
	 * failing the cast.
	 */
	protected boolean isStartElement(Object element) {
		return element instanceof XMLStreamReader && ((XMLStreamReader) element).isStartElement();
	}

	protected boolean isStartDocument(Object element) {
		return element instanceof XMLStreamReader
				&& ((XMLStreamReader) element).getEventType() == XMLStreamConstants.START_DOCUMENT;
	}

	/**
	 * The lookup uses the namespace URI and the local part; the QName's prefix is ignored.
	 */
	protected String getAttribute(Object el, QName name) {
		return ((XMLStreamReader) el).getAttributeValue(name.getNamespaceURI(), name.getLocalPart());
	}
}
