/*
 * Adapts Marshaller to StAX output. marshal casts the output to an XMLStreamWriter, wraps it,
 * passes it to format and returns what format returns.
 */
package com.ixvirix.xmf2.stax;

import com.ixvirix.util.stax.ExtendedXMLStreamWriter;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.Marshaller;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * A marshaller whose output is an XMLStreamWriter, into which the input is formatted.
 */
public abstract class StaxFormatter implements Marshaller {

	public abstract Object format(MarshalContext context, Object object, ExtendedXMLStreamWriter out)
			throws MarshalException, XMLStreamException;

	/**
	 * Only an XMLStreamException becomes a MarshalException, which keeps its message and has it as
	 * the cause; an output that is not an XMLStreamWriter fails the cast.
	 */
	public Object marshal(MarshalContext context, Object input, Object output) throws MarshalException {
		try {
			return format(context, input, new ExtendedXMLStreamWriter((XMLStreamWriter) output));
		} catch (XMLStreamException e) {
			throw new MarshalException(e.getMessage(), e);
		}
	}
}
