/*
 * Adapts Marshaller to StAX input. marshal casts the input to an XMLStreamReader, wraps it, and
 * passes it with the output to parse.
 */
package com.ixvirix.xmf2.stax;

import com.ixvirix.util.stax.ExtendedXMLStreamReader;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.Marshaller;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * A marshaller whose input is an XMLStreamReader, parsed into the output.
 */
public abstract class StaxParser implements Marshaller {

	public abstract Object parse(MarshalContext context, ExtendedXMLStreamReader in, Object out)
			throws MarshalException, XMLStreamException;

	/**
	 * Because the wrapper delegates, parse moves the caller's own reader. An XMLStreamException is
	 * rethrown as a MarshalException with the same message.
	 */
	public Object marshal(MarshalContext context, Object input, Object output) throws MarshalException {
		try {
			return parse(context, new ExtendedXMLStreamReader((XMLStreamReader) input), output);
		} catch (XMLStreamException e) {
			throw new MarshalException(e.getMessage(), e);
		}
	}
}
