/*
 * Wraps an XMLStreamWriter; with no overrides, the stax2 StreamWriterDelegate forwards each call
 * to the wrapped writer.
 */
package com.ixvirix.util.stax;

import javax.xml.stream.XMLStreamWriter;

import org.codehaus.stax2.util.StreamWriterDelegate;

/**
 * An XMLStreamWriter over another one.
 */
public class ExtendedXMLStreamWriter extends StreamWriterDelegate {

	public ExtendedXMLStreamWriter(XMLStreamWriter writer) {
		super(writer);
	}
}
