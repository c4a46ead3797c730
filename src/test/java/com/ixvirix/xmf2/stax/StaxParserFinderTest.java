/*
 * Tests for StaxParserFinder, which decides whether a StAX reader's current start element should
 * go to its marshaller. Helpers build a reader over an XML string and advance it to the first
 * start tag, so each finder sees an element event. Tests cover dispatch through MarshalContext,
 * matching by qualified name, namespace, local part, attributes, type and regular expressions, and
 * rejection of input that is not on a start element.
 */
package com.ixvirix.xmf2.stax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.Marshaller;
import com.ixvirix.xmf2.rdf.GraphModel;
import com.ixvirix.xmf2.rdf.RDF;
import com.ixvirix.xmf2.rdf.StaxRDFParser;
import com.ixvirix.xmf2.util.XmlParserFinder;

import java.io.StringReader;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.junit.Test;

public class StaxParserFinderTest {
	static final String EX = "http://example.org/terms#";
	/**
	 * Returns a fixed string whatever it is given, so a test result of "note" shows that this
	 * marshaller was chosen.
	 */
	static final Marshaller NOTE = (context, input, output) -> "note";

	static XMLStreamReader reader(String xml) throws Exception {
		return XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
	}

	static XMLStreamReader onElement(String xml) throws Exception {
		XMLStreamReader reader = reader(xml);
		// nextTag skips the document start and moves to the root element; without it the reader
		// would still be on START_DOCUMENT.
		reader.nextTag();
		return reader;
	}

	static boolean picks(XmlParserFinder finder, String xml) throws Exception {
		// A non-null result means the finder accepted the element.
		return finder.find(new MarshalContext(), onElement(xml), null) != null;
	}

	@Test
	public void contextRunsTheParserRegisteredForTheElement() throws Exception {
		MarshalContext context = new MarshalContext();
		context.addFinder(new StaxParserFinder(new StaxRDFParser(), RDF.RDF));
		context.addFinder(new StaxParserFinder(NOTE, new QName(EX, "Note")));

		GraphModel graph = (GraphModel) context.marshal(onElement("<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'>"
				+ "<rdf:Description rdf:about='urn:a' xmlns:ex='" + EX + "'><ex:p>v</ex:p></rdf:Description></rdf:RDF>"),
				new GraphModel());
		// The RDF parser ran and produced exactly one statement about urn:a, from the single ex:p
		// property.
		assertEquals(1, graph.getStatements(graph.getNodeByURI("urn:a")).size());
		assertEquals("note", context.marshal(onElement("<Note xmlns='" + EX + "'/>"), null));
		try {
			// An unqualified Other element matches neither registered finder, so marshal throws.
			context.marshal(onElement("<Other/>"), null);
			fail();
		} catch (MarshalException e) {
			assertTrue(e.getMessage().startsWith("No marshaller found for"));
		}
	}

	@Test
	public void finderMatchesOnlyTheElementsItNames() throws Exception {
		String a = "<z:a xmlns:z='" + EX + "' kind='x'/>";
		String b = "<b xmlns='urn:other'/>";
		// The prefix "ignored" differs from the document's z, yet the element still matches, so
		// the prefix is not compared.
		XmlParserFinder tag = new StaxParserFinder(NOTE, new QName(EX, "a", "ignored"));
		assertTrue(picks(tag, a));
		assertFalse(picks(tag, b));
		XmlParserFinder namespace = new StaxParserFinder(NOTE).namespace(EX);
		assertTrue(picks(namespace, a));
		assertFalse(picks(namespace, b));
		// Only the local part "a" is taken from this QName; its urn:other namespace does not stop
		// a match on the EX element.
		XmlParserFinder localPart = new StaxParserFinder(NOTE).localPart(new QName("urn:other", "a"));
		assertTrue(picks(localPart, a));
		assertFalse(picks(localPart, b));

		// A null expected value is satisfied here although the element has no size attribute.
		assertTrue(picks(new StaxParserFinder(NOTE).attribute(new QName("kind"), "x").attribute(new QName("size"), null), a));
		assertFalse(picks(new StaxParserFinder(NOTE).attribute(new QName("kind"), "y"), a));
		assertFalse(picks(new StaxParserFinder(NOTE).attribute(new QName("kind"), "x"), b));
		// The input is an XMLStreamReader, not a String, so the type filter rejects it.
		assertFalse(picks(new StaxParserFinder(NOTE).instanceOf(String.class), a));
	}

	@Test
	public void patternsMatchTheirPartOfTheName() throws Exception {
		String a = "<a xmlns='" + EX + "'/>";
		String b = "<b xmlns='urn:other'/>";
		XmlParserFinder[] finders = { new StaxParserFinder(NOTE).localPartPattern("[a]"),
				new StaxParserFinder(NOTE).localPart(Pattern.compile("a")),
				new StaxParserFinder(NOTE).namespacePattern("http://.*"),
				new StaxParserFinder(NOTE).namespace(Pattern.compile(".*example.*")),
				new StaxParserFinder(NOTE).tagPattern("\\{http://example\\.org/terms#\\}a") };
		for (XmlParserFinder finder : finders) {
			assertTrue(finder.toString(), picks(finder, a));
			assertFalse(finder.toString(), picks(finder, b));
		}
	}

	@Test
	public void readerNotOnAStartElementMatchesNothing() throws Exception {
		// This reader has not been advanced and sits on START_DOCUMENT, so no match is made.
		assertEquals(null, new StaxParserFinder(NOTE).find(new MarshalContext(), reader("<a/>"), null));
		assertEquals(null, new StaxParserFinder(NOTE).find(new MarshalContext(), "<a/>", null));
	}
}
