/*
 * Renders a subject's statements as the predicate's local name, "=", and the object. It recurses
 * into blank nodes, so nested structure shows as a bracketed list.
 */
package com.ixvirix.xmf2.rdf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Test helper: a subject's statements as text, "predicate=object", with blank objects nested.
 */
class GraphText {

	static List<String> statements(GraphModel graph, Object subject) {
		List<String> result = new ArrayList<String>();
		for (Object statement : graph.getStatements(subject)) {
			QName predicate = (QName) graph.getStatementPredicate(statement);
			result.add(predicate.getLocalPart() + "=" + object(graph, graph.getStatementObject(statement)));
		}
		return result;
	}

	/**
	 * The blank-node check comes first, since a blank node also passes isResource.
	 */
	private static String object(GraphModel graph, Object value) {
		if (graph.isBlankNode(value)) {
			return statements(graph, value).toString();
		} else if (graph.isResource(value)) {
			return "<" + graph.getURI(value) + ">";
		} else if (value instanceof Literal) {
			org.w3c.dom.Element element = ((Literal) value).getDocument().getDocumentElement();
			// Shows the root's namespace, its local name and all of its text, so inner markup
			// drops out: <p>Hi <b>there</b></p> gives "Hi there".
			return "xml {" + element.getNamespaceURI() + "}" + element.getLocalName() + " " + element.getTextContent();
		}
		// A non-string value carries its simple class name, so Integer 42 renders as "Integer 42"
		// and the type is compared along with the value.
		return value instanceof String ? (String) value : value.getClass().getSimpleName() + " " + value;
	}
}
