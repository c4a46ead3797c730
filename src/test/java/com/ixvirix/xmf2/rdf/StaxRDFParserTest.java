/*
 * Feeds RDF/XML text to StaxRDFParser and checks the statements built for each form of the syntax.
 * Forms covered include typed elements, property attributes, datatypes, rdf:resource and parseType
 * Resource and Literal. Also covered are nested nodes, containers and rdf:type as an attribute. A
 * second test expects malformed input to throw MarshalException whose message ends with a line and
 * column.
 */
package com.ixvirix.xmf2.rdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.stream.XMLInputFactory;

import org.junit.Test;

public class StaxRDFParserTest {
	static final String HEAD = "<rdf:RDF xmlns:rdf='http://www.w3.org/1999/02/22-rdf-syntax-ns#'"
			+ " xmlns:ex='http://example.org/terms#' xml:base='http://example.org/doc'>\n";

	/**
	 * The reader is passed in on its start-document event, with no nextTag call first.
	 */
	static GraphModel parse(String xml) throws Exception {
		return (GraphModel) new StaxRDFParser().marshal(new MarshalContext(),
				XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml)), new GraphModel());
	}

	@Test
	public void parsesEachFormIntoStatements() throws Exception {
		GraphModel graph = parse(HEAD
				+ "<ex:Person rdf:about='#alice' ex:nick='ally'>\n"
				+ " <ex:name>Alice</ex:name>\n"
				+ " <ex:age rdf:datatype='http://www.w3.org/2001/XMLSchema#int'> 42 </ex:age>\n"
				+ " <ex:knows rdf:resource='#bob'/>\n"
				+ " <ex:address rdf:parseType='Resource'><ex:city>Paris</ex:city></ex:address>\n"
				+ " <ex:friend><ex:Person rdf:ID='carol'><ex:name>Carol</ex:name></ex:Person></ex:friend>\n"
				+ " <ex:bio rdf:parseType='Literal'><p xmlns='urn:h'>Hi <b>there</b></p></ex:bio>\n"
				+ " <ex:tags><rdf:Bag><rdf:li>a</rdf:li><rdf:li>b</rdf:li></rdf:Bag></ex:tags>\n"
				+ " <ex:note foo='1'>plain</ex:note>\n"
				+ "</ex:Person>\n"
				+ "<rdf:Description rdf:about='#bob' rdf:type='http://example.org/terms#Person'/>\n"
				+ "</rdf:RDF>");

		String person = "<http://example.org/terms#Person>";
		// The order is expected to be: the ex:nick attribute, then the type from the element name,
		// then the child properties in document order. The foo attribute on ex:note adds no
		// statement, and tags is a blank Bag node holding its li items.
		assertEquals(Arrays.asList("nick=ally", "type=" + person, "name=Alice", "age=Integer 42",
				"knows=<http://example.org/doc#bob>", "address=[city=Paris]",
				"friend=<http://example.org/doc#carol>", "bio=xml {urn:h}p Hi there",
				"tags=[type=<http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag>, li=a, li=b]", "note=plain"),
				GraphText.statements(graph, graph.getNodeById("alice")));
		// rdf:ID='carol' is expected to name the node #carol against the base, so carol's own
		// statements can be looked up here.
		assertEquals(Arrays.asList("type=" + person, "name=Carol"),
				GraphText.statements(graph, graph.getNodeByURI("#carol")));
		// rdf:type given as an attribute on rdf:Description is expected to give bob his type.
		assertEquals(Arrays.asList("type=" + person), GraphText.statements(graph, graph.getNodeById("bob")));
	}

	@Test
	public void errorsThrowWithTheirPlace() throws Exception {
		// Each pair is a snippet and the start of the expected message.
		String[][] cases = {
				{ "<rdf:Description rdf:about='#a' rdf:ID='a'/>", "Both rdf:about and rdf:ID" },
				{ "<rdf:li/>", "Unexpected RDF Element: li" },
				{ "text", "Invalid Character Data" },
				{ "<rdf:Description><ex:p>text<ex:Q/></ex:p></rdf:Description>", "Cannot have mix text" } };
		for (String[] c : cases) {
			try {
				parse(HEAD + c[0] + "</rdf:RDF>");
				fail(c[0]);
			} catch (MarshalException e) {
				assertTrue(e.getMessage(), e.getMessage().matches(c[1] + ".* \\(2, \\d+\\)"));
			}
		}
	}
}
