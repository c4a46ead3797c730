/*
 * Formats graphs with StaxRDFFormatter, parses the text back with StaxRDFParser, and compares each
 * subject's statements as sorted text. Both a named and a blank subject are covered, as well as
 * typed values, an XML literal, a context-chosen prefix and a Date. A separate test expects a
 * predicate with an empty local name to fail with MarshalException.
 */
package com.ixvirix.xmf2.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvirix.util.BuiltinHelper;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.Test;
import org.w3c.dom.Document;

public class StaxRDFFormatterTest {
	static final String EX = "http://example.org/terms#";
	static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * Calls the formatter directly. The writer is flushed before the text is read, since a StAX
	 * writer may buffer its output.
	 */
	static String format(MarshalContext context, GraphModel graph) throws Exception {
		StringWriter text = new StringWriter();
		XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(text);
		new StaxRDFFormatter().marshal(context, graph, writer);
		writer.flush();
		return text.toString();
	}

	/**
	 * Sorting makes the comparison ignore the order in which statements come back.
	 */
	static List<String> sorted(GraphModel graph, Object subject) {
		List<String> statements = new ArrayList<String>(GraphText.statements(graph, subject));
		Collections.sort(statements);
		return statements;
	}

	@Test
	public void writtenGraphParsesBackToTheSameStatements() throws Exception {
		GraphModel graph = new GraphModel();
		graph.setBase("http://example.org/doc");
		Object alice = graph.getNodeById("alice");
		Object bob = graph.getNodeById("bob");
		graph.addObjectStatement(alice, RDF.TYPE, new QName(EX, "Person", "ex"));
		graph.addValueStatement(alice, new QName(EX, "name", "ex"), "Alice");
		// An autoboxed Integer renders as "Integer 42", so the round trip must bring back an
		// Integer, not a String.
		graph.addValueStatement(alice, new QName(EX, "age", "ex"), 42);
		graph.addValueStatement(alice, new QName(EX, "member", "ex"), Boolean.TRUE);
		// Arrives as an XMLGregorianCalendar, whose class BuiltinHelper's type map registers by
		// name; the time value is a java.sql.Time.
		graph.addValueStatement(alice, new QName(EX, "born", "ex"),
				BuiltinHelper.parseDatatype("1990-05-01T10:00:00Z", XSD + "dateTime"));
		graph.addValueStatement(alice, new QName(EX, "wakes", "ex"), BuiltinHelper.parseDatatype("07:30:00", XSD + "time"));
		graph.addObjectStatement(alice, new QName(EX, "knows", "ex"), bob);
		// The blank node is also a subject, and GraphText nests it under address as [city=Paris].
		Object address = graph.createBlankNode();
		graph.addValueStatement(address, new QName(EX, "city", "ex"), "Paris");
		graph.addObjectStatement(alice, new QName(EX, "address", "ex"), address);
		// The builder is namespace-aware, so h:p keeps the namespace urn:h inside the Literal.
		Document bio = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder().newDocument();
		bio.appendChild(bio.createElementNS("urn:h", "h:p")).setTextContent("Hi there");
		graph.addValueStatement(alice, new QName(EX, "bio", "ex"), bio);
		graph.addValueStatement(bob, new QName(EX, "name", "ex"), "Bob");

		// The check expects the context's prefix t rather than the QNames' ex. It also expects
		// alice to be written as an element named by her rdf:type, with t declared on that
		// element.
		String xml = format(new MarshalContext().setPrefix("t", EX), graph);
		assertTrue(xml, xml.contains("<t:Person xmlns:t=\"" + EX + "\""));
		GraphModel back = StaxRDFParserTest.parse(xml);

		assertEquals(sorted(graph, alice), sorted(back, back.getNodeById("alice")));
		assertEquals(sorted(graph, bob), sorted(back, back.getNodeById("bob")));

		// 1234567890123 ms is a Date with millisecond precision; the check expects it to come back
		// as an XMLGregorianCalendar at the same instant.
		Date seen = new Date(1234567890123L);
		GraphModel dated = new GraphModel();
		// No base is set here, so urn:a is used as it is.
		dated.addValueStatement(dated.getNodeByURI("urn:a"), new QName(EX, "seen", "ex"), seen);
		back = StaxRDFParserTest.parse(format(new MarshalContext(), dated));
		// get(0) is enough, since urn:a has just one statement.
		Object value = back.getStatementObject(back.getStatements(back.getNodeByURI("urn:a")).get(0));
		assertEquals(seen, ((XMLGregorianCalendar) value).toGregorianCalendar().getTime());
	}

	@Test
	public void predicateWithoutLocalNameThrows() throws Exception {
		GraphModel graph = new GraphModel();
		// An empty local part leaves no element name for the predicate; the formatter is expected
		// to throw MarshalException with this message prefix.
		graph.addValueStatement(graph.getNodeByURI("urn:a"), new QName(EX, ""), "v");
		try {
			format(new MarshalContext(), graph);
			fail();
		} catch (MarshalException e) {
			assertTrue(e.getMessage().startsWith("Invalid LocalName for Predicate"));
		}
	}
}
