/*
 * Sets up a MarshalContext with two finders and then calls marshal twice. The first call turns a
 * reader on the root element into a GraphModel. The second writes that graph to standard output.
 * The finder that answers depends on the order the finders were added and on the type of the
 * input.
 */
package com.ixvirix.xmf2.example;

import com.ixvirix.xmf2.DefaultFinder;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.rdf.GraphModel;
import com.ixvirix.xmf2.rdf.RDF;
import com.ixvirix.xmf2.rdf.StaxRDFFormatter;
import com.ixvirix.xmf2.rdf.StaxRDFParser;
import com.ixvirix.xmf2.stax.StaxParserFinder;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Example: reads the RDF/XML file named as the argument into a GraphModel and writes the graph to
 * standard output as RDF/XML.
 */
public class RdfCopy {

	public static void main(String[] args) throws Exception {
		MarshalContext context = new MarshalContext();
		// Added first, so it is asked first; it is given rdf:RDF as the tag it handles.
		context.addFinder(new StaxParserFinder(new StaxRDFParser(), RDF.RDF));
		// Matches only a GraphModel input, so the graph passed to the second marshal call can
		// reach the formatter.
		context.addFinder(new DefaultFinder().inputType(GraphModel.class).marshaller(new StaxRDFFormatter()));

		try (InputStream in = new FileInputStream(args[0])) {
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
			// Moves the reader from the document start to the root start tag, the element the
			// parse begins on.
			reader.nextTag();
			GraphModel graph = (GraphModel) context.marshal(reader, new GraphModel());

			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(System.out, "UTF-8");
			context.marshal(graph, writer);
			// The writer is flushed so the buffered text reaches standard output.
			writer.flush();
		}
	}
}
