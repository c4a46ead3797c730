package com.ixvirix.util.stax;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Copies XML between StAX and DOM.
 */
public class StaxUtils {

	/**
	 * Reads the element that the reader is on, with its whole subtree, into a namespace-aware
	 * Document. The reader is left on that element's end tag.
	 */
	public static Document read(XMLStreamReader reader) throws XMLStreamException {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			doc = factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new XMLStreamException(e);
		}
		Node parent = doc;
		int depth = 0;
		while (true) {
			switch (reader.getEventType()) {
			case XMLStreamConstants.START_ELEMENT:
				Element element = doc.createElementNS(emptyToNull(reader.getNamespaceURI()),
						qualify(reader.getPrefix(), reader.getLocalName()));
				for (int i = 0; i < reader.getNamespaceCount(); i++) {
					String prefix = reader.getNamespacePrefix(i);
					element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix == null || prefix.isEmpty()
							? XMLConstants.XMLNS_ATTRIBUTE : XMLConstants.XMLNS_ATTRIBUTE + ":" + prefix,
							nullToEmpty(reader.getNamespaceURI(i)));
				}
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					element.setAttributeNS(emptyToNull(reader.getAttributeNamespace(i)),
							qualify(reader.getAttributePrefix(i), reader.getAttributeLocalName(i)),
							reader.getAttributeValue(i));
				}
				parent.appendChild(element);
				parent = element;
				depth++;
				break;
			case XMLStreamConstants.END_ELEMENT:
				parent = parent.getParentNode();
				depth--;
				break;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.SPACE:
				parent.appendChild(doc.createTextNode(reader.getText()));
				break;
			case XMLStreamConstants.CDATA:
				parent.appendChild(doc.createCDATASection(reader.getText()));
				break;
			case XMLStreamConstants.COMMENT:
				parent.appendChild(doc.createComment(reader.getText()));
				break;
			default:
			}
			if (depth == 0) {
				return doc;
			}
			reader.next();
		}
	}

	/**
	 * Writes a DOM node and its children. A namespace that an element or attribute uses and that
	 * is not bound to its prefix where the element is written is declared on the element.
	 */
	public static void write(Node node, XMLStreamWriter writer) throws XMLStreamException {
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			String prefix = nullToEmpty(node.getPrefix());
			String namespace = nullToEmpty(node.getNamespaceURI());
			NamedNodeMap attributes = node.getAttributes();
			// The declarations are worked out against the enclosing scope, before the element
			// starts, since a writer may bind a prefix as soon as an element uses it.
			Map<String, String> declarations = new LinkedHashMap<String, String>();
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attr.getNamespaceURI())) {
					declarations.put(attr.getPrefix() == null ? "" : attr.getLocalName(), attr.getValue());
				}
			}
			NamespaceContext scope = writer.getNamespaceContext();
			declare(declarations, scope, prefix, namespace);
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				if (attr.getNamespaceURI() != null) {
					declare(declarations, scope, attr.getPrefix(), attr.getNamespaceURI());
				}
			}
			writer.writeStartElement(prefix, node.getLocalName(), namespace);
			for (Map.Entry<String, String> declaration : declarations.entrySet()) {
				writer.writeNamespace(declaration.getKey(), declaration.getValue());
			}
			for (int i = 0; i < attributes.getLength(); i++) {
				Attr attr = (Attr) attributes.item(i);
				String attrNamespace = attr.getNamespaceURI();
				if (attrNamespace == null) {
					writer.writeAttribute(attr.getLocalName(), attr.getValue());
				} else if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attrNamespace)) {
					writer.writeAttribute(attr.getPrefix(), attrNamespace, attr.getLocalName(), attr.getValue());
				}
			}
			writeChildren(node, writer);
			writer.writeEndElement();
			break;
		case Node.TEXT_NODE:
			writer.writeCharacters(node.getNodeValue());
			break;
		case Node.CDATA_SECTION_NODE:
			writer.writeCData(node.getNodeValue());
			break;
		case Node.COMMENT_NODE:
			writer.writeComment(node.getNodeValue());
			break;
		default:
			writeChildren(node, writer);
		}
	}

	private static void writeChildren(Node node, XMLStreamWriter writer) throws XMLStreamException {
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			write(child, writer);
		}
	}

	/**
	 * Adds a declaration for a namespace that the scope does not bind to the prefix, unless the
	 * element already declares that prefix.
	 */
	private static void declare(Map<String, String> declarations, NamespaceContext scope, String prefix,
			String namespace) {
		prefix = nullToEmpty(prefix);
		namespace = nullToEmpty(namespace);
		if (!declarations.containsKey(prefix) && !namespace.equals(nullToEmpty(scope.getNamespaceURI(prefix)))) {
			declarations.put(prefix, namespace);
		}
	}

	private static String qualify(String prefix, String localName) {
		return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
	}

	private static String emptyToNull(String value) {
		return value == null || value.isEmpty() ? null : value;
	}

	private static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}
}
