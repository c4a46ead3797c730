package com.ixvirix.xmf2.util;

import com.ixvirix.xmf2.DefaultFinder;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.Marshaller;
import com.ixvirix.xmf2.MarshallerFinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

public abstract class XmlParserFinder extends DefaultFinder implements
		MarshallerFinder {
	
	private Set<String> localParts = new HashSet<String>();
	private Set<String> namespaces = new HashSet<String>();
	private Set<QName> tags = new HashSet<QName>();
	private Map<QName, Object> attributes = new HashMap<QName, Object>();
	
	public String toString() {
		String result = "XML Parser Finder: class: " +
				"tags: [" + tags + "] namespaces: [" + namespaces + "]" +
				" localParts: [" + localParts + "]";
		return result;
	}

	public XmlParserFinder() {
		// The start-element check is registered first, ahead of the tests that call getName.
		test(new StartElementTest());
		test(new TagsTest());
		test(new NamespacesTest());
		test(new LocalPartsTest());
		test(new AttributesTest());
	}
	
	public XmlParserFinder(Marshaller parser) {
		marshaller(parser);
	}
	
	public XmlParserFinder(Marshaller parser, QName... tags) {
		tag(tags);
		marshaller(parser);
	}
	
	public XmlParserFinder instanceOf(Class<?>... types) {
		return (XmlParserFinder) inputType(types);
	}
	
	public XmlParserFinder localPart(Pattern... pattern) {
		throw new UnsupportedOperationException();
	}
	
	public XmlParserFinder localPart(Set<String> localParts) {
		this.localParts.addAll(localParts);
		return this;
	}

	public XmlParserFinder localPart(String... localParts) {
		for (String localPart : localParts) {
			this.localParts.add(localPart);
		}
		return this;
	}
	
	/**
	 * Only the local part is kept; the namespace URI of each name is dropped.
	 */
	public XmlParserFinder localPart(QName... names) {
		for (QName name : names) {
			localParts.add(name.getLocalPart());
		}
		return this;
	}

	public XmlParserFinder localPartPattern(String... pattern) {
		return this;
	}

	public XmlParserFinder namespace(Pattern pattern) {
		throw new UnsupportedOperationException();
	}

	public XmlParserFinder namespace(String... namespaces) {
		for (String namespace : namespaces) {
			this.namespaces.add(namespace);
		}
		return this;
	}

	public XmlParserFinder namespacePattern(String... pattern) {
		throw new UnsupportedOperationException();
	}

	@Deprecated
	public void parser(Marshaller parser) {
		marshaller(parser);
	}
	
	/**
	 * A second call with the same name replaces the earlier value. A null value leaves the
	 * attribute out of the match.
	 */
	public XmlParserFinder attribute(QName name, String value) {
		attributes.put(name, value);
		return this;
	}
	
	public XmlParserFinder tag(QName... tags) {
		for (QName tag : tags) {
			this.tags.add(tag);
		}
		return this;
	}

	public XmlParserFinder tagPattern(String... pattern) {
		return this;
	}

	/** 
	 * @return the qualified name for the element that input represents
	 */
	protected abstract QName getName(Object element);
	
	protected abstract boolean isStartElement(Object element);
	
	protected abstract boolean isStartDocument(Object element);
	
	/**
	 * 
	 * @param el - a start element type
	 * @param name - the name of an attribute that the {@code el} contains
	 * @return the value for the attribute identified by {@code name}
	 */
	protected abstract String getAttribute(Object el, QName name);
	
	private class StartElementTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			boolean result = isStartElement(input);
			return result;
		}
		
	}
	
	private class TagsTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			boolean result = true;
			QName name = getName(input);
			// An empty tag set matches every name. QName equality compares namespace URI and local
			// part, ignoring the prefix.
			result = tags.isEmpty() || tags.contains(name);
			return result;
		}
		
	}
	
	private class NamespacesTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			boolean result = true;
			QName name = getName(input);
			// An empty namespace set matches every namespace.
			result = namespaces.isEmpty() || namespaces.contains(name.getNamespaceURI());
			return result;
		}
		
	}
	
	private class LocalPartsTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			boolean result = true;
			QName name = getName(input);
			// An empty set matches every local part.
			result = localParts.isEmpty() || localParts.contains(name.getLocalPart());
			return result;
		}
		
	}
	
	private class AttributesTest implements Test {

		/**
		 * Passes only when every configured attribute equals the element's value. Entries with a
		 * null expected value are skipped, and an empty map always passes. The expected value
		 * calls equals, so an attribute the element lacks fails whenever a value is expected.
		 */
		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			boolean result = true;
			for (QName key : attributes.keySet()) {
				Object pv = attributes.get(key);
				if (pv == null) continue;
				Object cv = getAttribute(input, key);
				if (!pv.equals(cv)) {
					result = false;
					break;
				}
			}
			return result;
		}
		
	}
	
}
