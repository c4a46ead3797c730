package com.ixvirix.xmf2.rdf;

import com.ixvirix.util.BuiltinHelper;
import com.ixvirix.util.stax.ExtendedXMLStreamWriter;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.MarshalException;
import com.ixvirix.xmf2.stax.StaxFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes a GraphModel as RDF/XML through a StAX writer. The root is rdf:RDF with one node element
 * per non-blank subject. Blank nodes are written only when nested inside the property element that
 * refers to them.
 */
public class StaxRDFFormatter extends StaxFormatter {
	protected final static Logger log = LoggerFactory.getLogger(StaxRDFFormatter.class);

	public StaxRDFFormatter() {
	}

	/**
	 * The object must be a GraphModel, or the cast throws ClassCastException. No document start is
	 * written here, and the same writer is returned.
	 */
	public Object format(MarshalContext ctx, Object object, ExtendedXMLStreamWriter out)
			throws MarshalException, XMLStreamException {
		GraphModel ontology = (GraphModel) object;

		QName qname = RDF.RDF;
		out.writeStartElement("rdf", qname.getLocalPart(), qname.getNamespaceURI());
		out.writeNamespace("rdf", qname.getNamespaceURI());

		if (ontology.getBase() != null) {
			// xml:base is written only when the model has a base. The xml prefix is bound by XML
			// itself, so it needs no declaration.
			out.writeAttribute("xml", "http://www.w3.org/XML/1998/namespace", "base", ontology.getBase()
					.toString());
		}

		// Blank subjects are skipped because marshalProperty writes them in place under the
		// property that points at them. A blank node that no statement refers to is never written.
		for (Object subject : ontology.getSubjects()) {
			// don't need to output blank nodes this way
			if (!ontology.isBlankNode(subject)) {
				marshalDescription(ctx, ontology, subject, out);
			}
		}

		// write out </rdf:RDF> to complete the document
		out.writeEndElement();

		// write a new line to make the file pretty
		out.writeCharacters("\n");

		return out;
	}

	/**
	 * Writes one node element and its property elements. A typed element is used when the
	 * resource's type has a QName; otherwise rdf:Description is used.
	 */
	protected void marshalDescription(MarshalContext context, GraphModel ontology, Object resource,
			XMLStreamWriter writer) throws MarshalException, XMLStreamException {
		// find a QName for the type of resource we're marshalling. 
		// We'll use this to write rdf:type in instead of an rdf:Description element if we can
		Object type = ontology.getType(resource);
		QName typeName = null;
		if (type != null) {
			// getQName may give null here, which selects the rdf:Description form below.
			typeName = ontology.getQName(type);
		}

		// get the statements, because we may need to check for stuff
		Iterable<?> statements = ontology.getStatements(resource);

		// if we didn't get a QName for this resource then write out an rdf:Description
		if (typeName == null) {
			writer.writeStartElement("rdf", "Description", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

			if (!ontology.isBlankNode(resource)) {
				String uri = ontology.getURI(resource);

				writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about", uri);
			}
		} else {
			// Here we are writing out a type other than rdf to appear in the XML. 
			// Most likely there was an rdf:type statement that refernced this
			// object, but may not be knecessarily. 
			// Need to write out tpe, namespace and possibly about attribute
			// if not blank
			String localName = typeName.getLocalPart();
			String namespace = typeName.getNamespaceURI();
			// The prefix is taken from the context's namespace context, then from the QName
			// itself, then "nsx".
			String prefix = context.getNamespaceContext().getPrefix(namespace);
			prefix = (prefix == null ? typeName.getPrefix() : prefix);
			prefix = (prefix == null ? "nsx" : prefix);

			// Using the qname we need to write out the element and namespaces
			// However since we are using the one from rdf, we would have hopefully already declared "rdf"
			// and just reference its prefix. 
			if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)) {
				writer.writeStartElement(prefix, localName, namespace);
				// The prefix is declared on this element itself, so the output stays well formed
				// even when no outer scope binds it. Nested elements that reuse "nsx" for another
				// namespace shadow the outer binding.
				writer.writeNamespace(prefix, namespace);
			} else {
				// No declaration is written here; the "rdf" prefix must already be in scope from
				// the root element.
				writer.writeStartElement("rdf", localName, namespace);
			}

			// write out rdf:about attribute if not blank
			String uri = ontology.getURI(resource);
			// rdf:about is left off for blank nodes, which stay anonymous inside their parent
			// property.
			if (!ontology.isBlankNode(resource)) {
				writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about", uri);
			}
		}

		// write out each statement
		for (Object statement : statements) {
			Object predicate = ontology.getStatementPredicate(statement);
			Object value = ontology.getStatementObject(statement);

			// get the predicate qname for the name of the element
			QName propertyName = ontology.getQName(predicate);
			// A predicate needs a non-empty local name to become an element name. Throwing here
			// stops the document partway, after earlier elements are already written.
			if (propertyName == null || StringUtils.isEmpty(propertyName.getLocalPart())) {
				throw new MarshalException("Invalid LocalName for Predicate: " + propertyName);
			}

			// we can sometimes use the qname from the rdf:type as the element name
			// if this is the case, we need to not write out the predicate 
			// i.e. we don't need to explicitly state that he resource is of a particular type, 
			// since we used the type as the xml element in this case
			boolean skip = false;
			// An rdf:type statement is dropped only when its value has exactly the QName used as
			// the element name. Any other type of the same resource is still written as an
			// rdf:type property.
			if (RDF.TYPE.equals(propertyName) && typeName != null) {
				skip = typeName.equals(ontology.getQName(value));
			}

			// if we shouldn't skip writing out predicate as an xml element
			if (!skip) {
				marshalProperty(context, ontology, resource, propertyName, value, writer);
			}

		}

		writer.writeEndElement();

		// write a new line to make the file pretty
		writer.writeCharacters("\n");
	}

	/**
	 * Writes one property element. A blank node is nested as a description, a named resource
	 * becomes rdf:resource, and a Literal gets parseType Literal. Other non-null values go through
	 * marshalObject, and a null value gives an empty element.
	 */
	protected void marshalProperty(MarshalContext context, GraphModel ontology, Object subject,
			QName propertyName, Object value, XMLStreamWriter writer) throws MarshalException, XMLStreamException {
		// write out the element
		String namespace = propertyName.getNamespaceURI();
		String localName = propertyName.getLocalPart();
		String prefix = context.getNamespaceContext().getPrefix(namespace);

		prefix = (prefix == null ? propertyName.getPrefix() : prefix);
		prefix = (prefix == null ? "nsx" : prefix);

		// we need to write the elemtn name with proper prefix and namespace
		if (!"http://www.w3.org/1999/02/22-rdf-syntax-ns#".equals(namespace)) {
			writer.writeStartElement(prefix, localName, namespace);
			writer.writeNamespace(prefix, namespace);
		} else {
			writer.writeStartElement("rdf", localName, "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		}

		// write out if this is a resource or Literal
		if (ontology.isResource(value)) {
			// instead of a resource, check if we have a blank node, which really is a description
			if (ontology.isBlankNode(value)) {
				marshalDescription(context, ontology, value, writer);
			} else {
				// otherwise we can write out the resource as an attribute
				String uri = ontology.getURI(value);
				// just to be sure we have a URI
				if (uri != null) {
					writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", uri);
				}
			}
		} else if (value instanceof Literal) {
			marshalLiteral(context, (Literal) value, writer);
		} else if (value != null) {
			// otherwise it's a normal java object, so marshal it
			marshalObject(context, value, writer);
		}

		writer.writeEndElement();
		// write a new line to make the file pretty
		writer.writeCharacters("\n");
	}

	protected void marshalLiteral(MarshalContext context, Literal literal, XMLStreamWriter out)
			throws MarshalException, XMLStreamException {
		StaxFormatter marshaller = new LiteralStaxMarshaller(context);

		// Attributes must be written before any content, so this comes before the literal
		// marshaller writes children.
		out.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", "Literal");

		marshaller.marshal(context, literal, out);
	}

	protected void marshalObject(MarshalContext context, Object object, XMLStreamWriter writer)
			throws MarshalException, XMLStreamException {
		// First see if this is one of the java primitives, and if so
		// just write it out. If not, then marshal it through the
		// context as a Literal.
		if (!marshalPrimitive(object, writer)) {
			// parseType is written before marshalling is tried. If context.marshal fails, the
			// exception is only logged, the element keeps this attribute, and the rest of the
			// document is still written.
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "parseType", "Literal");
			try {
				context.marshal(object, writer);
			} catch (MarshalException e) {
				// since we can't do nothing to get the text out of an object
				log.error("Unable to marshal object!", e);
			}
		}
	}

	/**
	 * Looks up the runtime class name in BuiltinHelper's type map. It returns false when the class
	 * is absent or the code has no case, so the caller falls back to marshalObject.
	 */
	protected boolean marshalPrimitive(Object object, XMLStreamWriter writer) throws XMLStreamException {
		String className = object.getClass().getName();
		Integer type = BuiltinHelper.getTypeMap().get(className);

		// if no primitive, just return
		if (type == null)
			return false;

		// In each case the rdf:datatype attribute must precede writeCharacters, since StAX accepts
		// attributes only before content.
		switch (type.intValue()) {
		case 0:
			writer.writeCharacters(object.toString());
			break;

		case 1:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#int");
			writer.writeCharacters(object.toString());
			break;

		case 2:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#long");
			writer.writeCharacters(object.toString());
			break;

		case 3:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#short");
			writer.writeCharacters(object.toString());
			break;

		case 4:
			writer.writeCharacters(object.toString());
			break;

		case 5:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#float");
			writer.writeCharacters(object.toString());
			break;

		case 6:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#double");
			writer.writeCharacters(object.toString());
			break;

		case 7:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#boolean");
			writer.writeCharacters(object.toString());
			break;

		case 8:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#boolean");
			writer.writeCharacters(object.toString());
			break;

		case 9:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#dateTime");
			writer.writeCharacters(object.toString());
			break;

		case 10:
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#time");
			writer.writeCharacters(object.toString());
			break;

		case 11:
			// A new formatter is created on each call because SimpleDateFormat is not thread-safe.
			// It writes an XML Schema dateTime in the JVM's default time zone, with its offset. The
			// cast requires the type map to give this code only for Date classes.
			writer.writeAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "datatype",
					"http://www.w3.org/2001/XMLSchema#dateTime");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
			writer.writeCharacters(formatter.format((Date) object));
			break;

		default:
			return false;
		}

		return true;
	}
}
