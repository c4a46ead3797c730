package com.ixvirix.xmf2.rdf;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * An in-memory RDF graph. Nodes are named by a URI or blank; predicates are QNames; objects are
 * nodes or literal values (a String, a Java value of a datatype, or a Literal).
 */
public class GraphModel {
	private static final Pattern NCNAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_.\\-]*");

	private URI base;
	private final Map<String, Node> named = new HashMap<String, Node>();
	private final Map<Object, List<Statement>> statements = new LinkedHashMap<Object, List<Statement>>();

	private static class Node {
		private final String uri;

		Node(String uri) {
			this.uri = uri;
		}
	}

	private static class Statement {
		private final QName predicate;
		private final Object object;

		Statement(QName predicate, Object object) {
			this.predicate = predicate;
			this.object = object;
		}
	}

	public URI getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = URI.create(base);
	}

	/**
	 * @return the one node of the URI, resolved against the base when one is set
	 */
	public Object getNodeByURI(String uri) {
		String resolved = base == null ? uri : base.resolve(uri).toString();
		return named.computeIfAbsent(resolved, Node::new);
	}

	/**
	 * @return the node of "#id"
	 */
	public Object getNodeById(String id) {
		return getNodeByURI("#" + id);
	}

	public Object createBlankNode() {
		return new Node(null);
	}

	/**
	 * The object is a node, or a URI string or a QName that stands for the node of its URI.
	 */
	public void addObjectStatement(Object subject, QName predicate, Object object) {
		if (object instanceof String) {
			object = getNodeByURI((String) object);
		} else if (object instanceof QName) {
			QName name = (QName) object;
			object = getNodeByURI(name.getNamespaceURI() + name.getLocalPart());
		}
		add(subject, predicate, object);
	}

	/**
	 * The value is a literal; a DOM Document is kept as a Literal.
	 */
	public void addValueStatement(Object subject, QName predicate, Object value) {
		add(subject, predicate, value instanceof Document ? new Literal((Document) value) : value);
	}

	private void add(Object subject, QName predicate, Object object) {
		statements.computeIfAbsent(subject, s -> new ArrayList<Statement>()).add(new Statement(predicate, object));
	}

	/**
	 * @return the subjects of statements, in the order they first appear
	 */
	public Iterable<Object> getSubjects() {
		return statements.keySet();
	}

	/**
	 * @return the resource's statements, in the order they were added
	 */
	public List<?> getStatements(Object resource) {
		return statementsOf(resource);
	}

	private List<Statement> statementsOf(Object resource) {
		return statements.getOrDefault(resource, Collections.<Statement>emptyList());
	}

	public Object getStatementPredicate(Object statement) {
		return ((Statement) statement).predicate;
	}

	public Object getStatementObject(Object statement) {
		return ((Statement) statement).object;
	}

	/**
	 * @return the object of the resource's first rdf:type statement, or null
	 */
	public Object getType(Object resource) {
		for (Statement statement : statementsOf(resource)) {
			if (RDF.TYPE.equals(statement.predicate)) {
				return statement.object;
			}
		}
		return null;
	}

	/**
	 * @return a QName as it is; for a named node, its URI split after the last '#' or '/' when
	 *         what follows is an XML name; otherwise null
	 */
	public QName getQName(Object object) {
		if (object instanceof QName) {
			return (QName) object;
		}
		String uri = getURI(object);
		if (uri == null) {
			return null;
		}
		int split = Math.max(uri.lastIndexOf('#'), uri.lastIndexOf('/')) + 1;
		String localPart = uri.substring(split);
		return NCNAME.matcher(localPart).matches() ? new QName(uri.substring(0, split), localPart) : null;
	}

	/**
	 * @return the URI of a named node, or null
	 */
	public String getURI(Object resource) {
		return resource instanceof Node ? ((Node) resource).uri : null;
	}

	public boolean isBlankNode(Object object) {
		return object instanceof Node && ((Node) object).uri == null;
	}

	public boolean isResource(Object object) {
		return object instanceof Node;
	}
}
