/*
 * Reads RDF/XML from a StAX reader into a GraphModel that the caller passes in as the output
 * object. parse walks the top-level events. It sends rdf:Bag, rdf:Seq and rdf:Alt to
 * unmarshalCollection, and rdf:Description, rdf:Statement, rdf:Property or any non-RDF element to
 * unmarshalDescription. It returns at the closing rdf:RDF tag. A description is opened by
 * startDescription, which resolves the subject through getSubject and turns its attributes and
 * element name into statements; unmarshalProperties then reads each child through
 * unmarshalProperty, which calls back into unmarshalDescription for nested nodes. Each nested
 * method reads events up to its own end tag, so the reader sits on that end tag when control goes
 * back to the caller's loop.
 */
package com.ixvirix.xmf2.rdf;

import com.ixvirix.util.BuiltinHelper;
import com.ixvirix.util.stax.ExtendedXMLStreamReader;
import com.ixvirix.util.stax.StaxUtils;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.stax.StaxParser;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaxRDFParser extends StaxParser {
	protected final static Logger log = LoggerFactory.getLogger(StaxRDFParser.class);

	/**
	 * Fills in and returns the same GraphModel passed as out; any other type of out fails the cast
	 * with a ClassCastException.
	 */
	public Object parse(MarshalContext context, ExtendedXMLStreamReader in, Object out)
			throws MarshalException, XMLStreamException {
		GraphModel ontology = (GraphModel) out;
		// Starts from the reader's current event instead of calling next first, so a reader
		// already positioned on the rdf:RDF start tag still handles that tag and its xml:base.
		int event = in.getEventType();
		while (in.hasNext()) {
			Location location;
			switch (event) {
			case XMLEvent.START_ELEMENT:
				if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(in.getNamespaceURI())) {
					String name = in.getLocalName();
					if ("Bag".equals(name) || "Seq".equals(name) || "Alt".equals(name)) {
						// The collection node is returned but not used here; at top level it
						// exists only as a subject in the graph.
						unmarshalCollection(context, ontology, in);
					} else if ("Description".equals(name) || "Statement".equals(name) || "Property".equals(name)) {
						unmarshalDescription(context, ontology, in);
					} else if ("RDF".equals(name)) {
						// xml:base is only recorded from the rdf:RDF element; startDescription
						// skips xml attributes on descriptions.
						String xmlBase = in.getAttributeValue("http://www.w3.org/XML/1998/namespace", "base");
						if (xmlBase != null) {
							ontology.setBase(xmlBase);
						}
					} else {
						// Any other RDF-namespace element at top level, such as rdf:li, fails and
						// reports its line and column.
						location = in.getLocation();
						throw new MarshalException("Unexpected RDF Element: " + name + " ("
								+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
					}
				} else {
					// A non-RDF element is a typed node; for example <ex:Person rdf:about="u">
					// becomes subject u with an rdf:type statement whose object is the ex:Person
					// QName.
					unmarshalDescription(context, ontology, in);
				}
				break;
			// Nested calls leave the reader on their own end tag, and in.next() then moves past
			// it, so an end tag seen here is one that no nested call consumed, such as rdf:RDF.
			case XMLEvent.END_ELEMENT:
				if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(in.getNamespaceURI())
						&& "RDF".equals(in.getLocalName())) {
					return ontology;
				}
				break;
			case XMLEvent.CHARACTERS:
				// Whitespace between top-level nodes is allowed; any other text fails.
				if (!in.isWhiteSpace()) {
					location = in.getLocation();
					throw new MarshalException("Invalid Character Data (" + location.getLineNumber() + ", "
							+ location.getColumnNumber() + ")");
				}
				break;
			// Comments, processing instructions and document events are skipped.
			default:
			}
			// Look for next tag
			event = in.next();
		}

		return ontology;
	}

	protected Object unmarshalDescription(MarshalContext context, GraphModel ontology,
			ExtendedXMLStreamReader reader) throws MarshalException, XMLStreamException {
		String namespace = reader.getNamespaceURI();
		String name = reader.getLocalName();
		// Checked before startDescription, which rejects RDF element names other than Description,
		// Property and Statement, so a Bag, Seq or Alt nested as a property value still becomes a
		// collection node.
		if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)
				&& ("Bag".equals(name) || "Seq".equals(name) || "Alt".equals(name))) {
			return unmarshalCollection(context, ontology, reader);
		}

		Object subject = startDescription(ontology, reader);
		// Parse any contained property statements.
		unmarshalProperties(context, ontology, subject, reader);
		// The current tag should now be the ending tag of the description.
		return subject;
	}

	protected void unmarshalProperties(MarshalContext context, GraphModel ontology, Object subject,
			ExtendedXMLStreamReader reader) throws MarshalException, XMLStreamException {
		// The first END_ELEMENT seen here belongs to the enclosing description, because each
		// property's own end tag is consumed inside unmarshalProperty.
		while (true) {
			int event = reader.next();
			switch (event) {
			case XMLEvent.START_ELEMENT:
				// Look for next property tag.
				String namespace = reader.getNamespaceURI();
				String name = reader.getLocalName();
				// Any non-RDF element is accepted as a property, and so are the RDF properties
				// type, subject, predicate, object, first and rest; other RDF names such as rdf:li
				// or rdf:Description fail here.
				if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace) || "type".equals(name)
						|| "subject".equals(name) || "predicate".equals(name) || "object".equals(name)
						|| "rest".equals(name) || "first".equals(name)) {
					unmarshalProperty(context, ontology, subject, reader);
				} else {
					Location location = reader.getLocation();
					throw new MarshalException("Unexpected RDF Element: " + name + " ("
							+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
				}
				break;
			case XMLEvent.END_ELEMENT:
				return;
			case XMLEvent.COMMENT:
				break;
			case XMLEvent.CHARACTERS:
				if (!reader.isWhiteSpace()) {
					Location location = reader.getLocation();
					throw new MarshalException("Unexpected Characters (" + location.getLineNumber() + ", "
							+ location.getColumnNumber() + ")");
				}
				break;
			// Unlike the other loops, any event besides start, end, comment or characters raises a
			// parse error here.
			default:
				Location location = reader.getLocation();
				throw new MarshalException("Parse Error (" + location.getLineNumber() + ", "
						+ location.getColumnNumber() + ")");
			}
		}
	}

	protected Object startDescription(GraphModel ontology, XMLStreamReader reader)
			throws MarshalException, XMLStreamException {
		Object subject = getSubject(ontology, reader);
		// Check for property attributes.
		int count = reader.getAttributeCount();
		// rdf:about and rdf:ID were already used by getSubject and are skipped with rdf:resource.
		// Any other RDF attribute except rdf:type is rejected. Non-RDF, non-xml attributes become
		// literal statements; for example ex:name="Ann" adds (subject, ex:name, "Ann").
		for (int i = 0; i < count; i++) {
			QName qname = reader.getAttributeName(i);
			String namespace = qname.getNamespaceURI();
			String name = qname.getLocalPart();
			if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)) {
				if ("resource".equals(name) || "ID".equals(name) || "about".equals(name)) {
					continue;
				}
				if ("type".equals(name)) {
					Object value = reader.getAttributeValue(i);
					// The object is the raw attribute string, not a node looked up by URI.
					ontology.addObjectStatement(subject, RDF.TYPE, value);
				} else {
					Location location = reader.getLocation();
					throw new MarshalException("Invalid use of RDF Attribute: " + name + " ("
							+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
				}
			} else if ("http://www.w3.org/XML/1998/namespace".equals(namespace)) {
				continue;
			} else {
				// this is just a regular namespace and attribute so create a
				// literal
				// property with those names.
				ontology.addValueStatement(subject, qname, reader.getAttributeValue(i));
			}
		}
		QName qname = reader.getName();
		String namespace = qname.getNamespaceURI();
		String name = qname.getLocalPart();
		// rdf:Description adds no type, while rdf:Property and rdf:Statement add the matching
		// rdf:type; other RDF element names fail, and a non-RDF name becomes the type.
		if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)) {
			if ("Description".equals(name)) {
				// Noop
			} else if ("Property".equals(name)) {
				ontology.addObjectStatement(subject, RDF.TYPE, RDF.PROPERTY);
			} else if ("Statement".equals(name)) {
				ontology.addObjectStatement(subject, RDF.TYPE, RDF.STATEMENT);
			} else {
				Location location = reader.getLocation();
				throw new MarshalException("Invalid use of RDF Element: " + qname + " ("
						+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
			}
		} else {
			ontology.addObjectStatement(subject, RDF.TYPE, qname);
		}

		return subject;
	}

	protected Object unmarshalCollection(MarshalContext context, GraphModel ontology,
			ExtendedXMLStreamReader reader) throws MarshalException, XMLStreamException {
		// startCollection gives the node its subject and its Bag, Seq or Alt type. Only rdf:li
		// children are allowed, and each is read by unmarshalProperty with the rdf:li QName itself
		// as the predicate.
		Object subject = startCollection(ontology, reader);
		while (true) {
			int event = reader.next();
			switch (event) {
			case XMLEvent.START_ELEMENT:
				// Look for next property tag.
				QName qname = reader.getName();
				String namespace = qname.getNamespaceURI();
				String name = qname.getLocalPart();
				if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace) && "li".equals(name)) {
					unmarshalProperty(context, ontology, subject, reader);
				} else {
					Location location = reader.getLocation();
					throw new MarshalException("Unexpected Element: " + qname + " ("
							+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
				}
				break;
			case XMLEvent.END_ELEMENT:
				return subject;
			case XMLEvent.CHARACTERS:
				if (!reader.isWhiteSpace()) {
					Location location = reader.getLocation();
					throw new MarshalException("Unexpected Characters (" + location.getLineNumber() + ", "
							+ location.getColumnNumber() + ")");
				}
				break;
			// Comments and other event types are ignored.
			default:
				// Ignore
			}
		}
	}

	/**
	 * Parses a property statement. There are several forms such a statement may
	 * take. Here are a few common forms:
	 * 
	 * <pre>
	 *           &lt;abe:FullName&gt;Abraham Lincoln&lt;/abe:FullName&gt;
	 *           &lt;abe:FullName rdf:parseType=&quot;Resource&quot;&gt;
	 *             FullName nested object here.
	 *           &lt;/abe:FullName&gt;
	 *           &lt;abe:FullName rdf:parseType=&quot;Literal&quot;&gt;
	 *             &lt;nested&gt;XML of any kind&lt;/nested&gt;
	 *           &lt;/abe:FullName&gt;
	 *         
	 * </pre>
	 * 
	 * 
	 * @param context
	 * @param ontology
	 * @param subject
	 * @param reader
	 * @throws XMLStreamException
	 * @throws MarshalException
	 */
	protected void unmarshalProperty(MarshalContext context, GraphModel ontology, Object subject,
			ExtendedXMLStreamReader reader) throws MarshalException, XMLStreamException {
		// All three are read before the attribute check below, which only validates and never
		// stores values.
		String rdfResource = null;
		String parseType = null;
		String datatype = null;
		// Scan attributes for determine property type.
		rdfResource = reader.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
		parseType = reader.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType");
		datatype = reader.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype");

		// Allowed RDF attributes are resource, ID, parseType, datatype and type. xml attributes
		// are skipped. Unqualified attributes fall through with no error. Any other namespaced
		// attribute fails, whereas startDescription turns such attributes into literals.
		int count = reader.getAttributeCount();
		for (int i = 0; i < count; i++) {
			String namespace = reader.getAttributeNamespace(i);
			String name = reader.getAttributeLocalName(i);
			if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)) {
				if ("resource".equals(name) || "ID".equals(name) || "parseType".equals(name)
						|| "datatype".equals(name) || "type".equals(name)) {
					continue;
				} else {
					Location location = reader.getLocation();
					throw new MarshalException("Unexpected RDF Attribute: " + name + " ("
							+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
				}
			} else if ("http://www.w3.org/XML/1998/namespace".equals(namespace)) {
				continue;
			} else if (namespace == null || "".equals(namespace)) {
				// unqualified attributes are ignored
				if ("xmlns".equals(name)) {
					continue;
				}
			} else {
				Location location = reader.getLocation();
				throw new MarshalException("Unsupported Attribute on property statement: " + namespace + name
						+ " (" + location.getLineNumber() + ", " + location.getColumnNumber() + ")");
			}
		}

		// The property's element QName is the predicate of every statement this call adds.
		QName predicate = reader.getName();
		// With rdf:resource the statement is added at once. Control then falls into the loop below
		// only to reach the end tag, and a child element there fails at the check on rdf:resource.
		if (rdfResource != null) {
			// Create a resource object statement.
			ontology.addObjectStatement(subject, predicate, rdfResource);
		} else if ("Resource".equals(parseType)) {
			// Create a resource object statement given a blank node.
			Object blank = ontology.createBlankNode();

			// The children are read as properties of the new blank node, and unmarshalProperties
			// also consumes this element's end tag, so the literal loop is skipped.
			unmarshalProperties(context, ontology, blank, reader);
			ontology.addObjectStatement(subject, predicate, blank);

			return;
		}

		// Handle a property statement as a literal value or object reference.
		StringBuffer buffer = new StringBuffer();
		// Tracks whether any text that is not whitespace was seen; content made only of whitespace
		// adds no statement.
		boolean bufferNotWhiteSpace = false;
		while (true) {
			int event = reader.next();
			switch (event) {
			case XMLEvent.START_ELEMENT:
				if (rdfResource != null) {
					Location location = reader.getLocation();
					throw new MarshalException("Parse Error (" + location.getLineNumber() + ", "
							+ location.getColumnNumber() + ")");
				}
				if (bufferNotWhiteSpace) {
					Location location = reader.getLocation();
					throw new MarshalException(
							"Cannot have mix text and xml content inside property ("
									+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
				}
				// Whitespace before a nested element is discarded, so it cannot form a literal at
				// the end tag.
				buffer.setLength(0);

				Object literal = null;
				// With parseType Literal the nested XML is kept as a literal value; otherwise the
				// child is read as a node description, or as a collection if it is an RDF Bag, Seq
				// or Alt.
				if ("Literal".equals(parseType)) {
					literal = unmarshalLiteral(context, ontology, reader);
					// Create a literal statement.
					ontology.addValueStatement(subject, predicate, literal);
				} else {
					Object blank = unmarshalDescription(context, ontology, reader);
					// Create a blank object statement.
					ontology.addObjectStatement(subject, predicate, blank);
				}

				break;

			case XMLEvent.END_ELEMENT:
				// For <ex:age rdf:datatype="...#int">42</ex:age>, the buffer holds "42", and that
				// string and the datatype URI go to BuiltinHelper.parseDatatype, whose result is
				// stored. Without a datatype the text is stored untrimmed. An empty element such
				// as <ex:p/> adds nothing.
				if (buffer.length() != 0) {
					// Create a literal from the string buffer contents.
					if (bufferNotWhiteSpace) {
						Object value = buffer.toString();
						// check for a data type so extract this into a java value
						if (datatype != null) {
							value = BuiltinHelper.parseDatatype((String) value, datatype);
							// Create a literal statement.
							ontology.addValueStatement(subject, predicate, value);
						} else {
							// Create a literal statement.
							ontology.addValueStatement(subject, predicate, value);
						}

					}
					buffer.setLength(0);
					buffer = null;
				}
				return;
			// Text may arrive in several CHARACTERS events, so each one is appended.
			case XMLEvent.CHARACTERS:
				buffer.append(reader.getText());
				if (!reader.isWhiteSpace()) {
					bufferNotWhiteSpace = true;
				}
				break;
			default:
				// Ignore
			}
		}
	}

	/**
	 * rdf:about and rdf:ID together are rejected. With neither, a fresh
	 * blank node is created, so two anonymous descriptions never share a node.
	 */
	protected Object getSubject(GraphModel ontology, XMLStreamReader reader) throws MarshalException,
			XMLStreamException {
		// The about value is passed to getNodeByURI as written, without resolving it against
		// xml:base.
		Object subject;
		// Determine the subject of the description statement.
		String about = reader.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");
		String id = reader.getAttributeValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "ID");
		if (about != null && id != null) {
			Location location = reader.getLocation();
			throw new MarshalException("Both rdf:about and rdf:ID are not allowed ("
					+ location.getLineNumber() + ", " + location.getColumnNumber() + ")");
		}
		if (about != null) {
			subject = ontology.getNodeByURI(about);
		} else if (id != null) {
			subject = ontology.getNodeById(id);
		} else {
			subject = ontology.createBlankNode();
		}
		return subject;
	}

	protected Object startCollection(GraphModel ontology, XMLStreamReader reader) throws MarshalException,
			XMLStreamException {
		Object subject = getSubject(ontology, reader);
		// Only the local name is checked; both callers reach this method only for RDF-namespace
		// Bag, Seq or Alt elements.
		String name = reader.getLocalName();
		if ("Bag".equals(name))
			ontology.addObjectStatement(subject, RDF.TYPE, RDF.BAG);
		else if ("Seq".equals(name))
			ontology.addObjectStatement(subject, RDF.TYPE, RDF.SEQ);
		else if ("Alt".equals(name))
			ontology.addObjectStatement(subject, RDF.TYPE, RDF.ALT);

		return subject;
	}

	/**
	 * Unmarshals a rdf:parseType=Literal property value using an XML DOM tree
	 * to represent the value.
	 * 
	 * @param context
	 * @param ontology
	 * @param reader
	 * @return XML <code>Document</code> that represents the parsed literal
	 *         value.
	 * @throws MarshalException
	 * @throws XMLStreamException
	 */
	protected Object unmarshalLiteral(MarshalContext context, GraphModel ontology,
			ExtendedXMLStreamReader reader) throws MarshalException, XMLStreamException {
		// Whatever StaxUtils.read returns is what unmarshalProperty stores as the literal value of
		// the statement.
		return StaxUtils.read(reader);
	}

}
