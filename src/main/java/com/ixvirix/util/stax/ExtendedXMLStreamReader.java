/*
 * Wraps an XMLStreamReader; with no overrides, StreamReaderDelegate forwards each call to the
 * wrapped reader.
 */
package com.ixvirix.util.stax;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * An XMLStreamReader over another one.
 */
public class ExtendedXMLStreamReader extends StreamReaderDelegate {

	public ExtendedXMLStreamReader(XMLStreamReader reader) {
		super(reader);
	}
}
