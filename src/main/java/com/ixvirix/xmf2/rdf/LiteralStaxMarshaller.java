package com.ixvirix.xmf2.rdf;

import com.ixvirix.util.stax.ExtendedXMLStreamWriter;
import com.ixvirix.util.stax.StaxUtils;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.stax.StaxFormatter;

import javax.xml.stream.XMLStreamException;

/**
 * Writes the XML of a Literal into the element that the writer has open.
 */
public class LiteralStaxMarshaller extends StaxFormatter {

	/**
	 * The context is handed to each format call, so it is not kept.
	 */
	public LiteralStaxMarshaller(MarshalContext context) {
	}

	public Object format(MarshalContext context, Object object, ExtendedXMLStreamWriter out)
			throws MarshalException, XMLStreamException {
		StaxUtils.write(((Literal) object).getDocument(), out);
		return out;
	}
}
