package com.ixvirix.xmf2;

/**
 * Turns an input into an output, such as XML into objects (a parser) or objects into XML (a
 * formatter). It answers the output it filled.
 */
public interface Marshaller {

	Object marshal(MarshalContext context, Object input, Object output) throws MarshalException;
}
