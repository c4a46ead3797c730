/*
 * Decides whether a parser event belongs to this finder's marshaller by registering five tests
 * with the DefaultFinder base. Builder methods fill sets of exact values and lists of compiled
 * regexes for whole tags, namespace URIs and local parts, plus a map of required attribute values.
 * The tests read that state on every evaluation. Subclasses supply, for their own event type, how
 * to tell a start element, read its QName and read an attribute. A criterion with no exact values
 * and no patterns accepts every name.
 */
package com.ixvirix.xmf2.util;

import com.ixvirix.xmf2.DefaultFinder;
import com.ixvirix.xmf2.MarshalContext;
import com.ixvirix.xmf2.Marshaller;
import com.ixvirix.xmf2.MarshallerFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
	private List<Pattern> localPartPatterns = new ArrayList<Pattern>();
	private List<Pattern> namespacePatterns = new ArrayList<Pattern>();
	private List<Pattern> tagPatterns = new ArrayList<Pattern>();
	
	public String toString() {
		return "XML Parser Finder: class: " +
				"tags: [" + tags + "] namespaces: [" + namespaces + "]" +
				" localParts: [" + localParts + "]";
	}

	/**
	 * The name-based tests call methods on getName's result, so an input whose name comes back
	 * null would throw NullPointerException inside them.
	 */
	public XmlParserFinder() {
		test(new StartElementTest());
		test(new TagsTest());
		test(new NamespacesTest());
		test(new LocalPartsTest());
		test(new AttributesTest());
	}
	
	public XmlParserFinder(Marshaller parser) {
		this();
		marshaller(parser);
	}
	
	public XmlParserFinder(Marshaller parser, QName... tags) {
		this();
		tag(tags);
		marshaller(parser);
	}
	
	public XmlParserFinder instanceOf(Class<?>... types) {
		// Delegates to DefaultFinder.inputType and casts the returned finder back so chaining
		// keeps this type.
		return (XmlParserFinder) inputType(types);
	}
	
	/**
	 * Patterns must match the whole local part, because matches() is used rather than find():
	 * "item.*" accepts "itemList", but "item" does not.
	 */
	public XmlParserFinder localPart(Pattern... pattern) {
		localPartPatterns.addAll(Arrays.asList(pattern));
		return this;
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
	
	public XmlParserFinder localPart(QName... names) {
		for (QName name : names) {
			localParts.add(name.getLocalPart());
		}
		return this;
	}

	public XmlParserFinder localPartPattern(String... pattern) {
		compile(localPartPatterns, pattern);
		return this;
	}

	public XmlParserFinder namespace(Pattern pattern) {
		namespacePatterns.add(pattern);
		return this;
	}

	public XmlParserFinder namespace(String... namespaces) {
		for (String namespace : namespaces) {
			this.namespaces.add(namespace);
		}
		return this;
	}

	public XmlParserFinder namespacePattern(String... pattern) {
		compile(namespacePatterns, pattern);
		return this;
	}

	@Deprecated
	public void parser(Marshaller parser) {
		marshaller(parser);
	}
	
	/**
	 * A later call with an equal name replaces the earlier value, and a null value is skipped by
	 * AttributesTest, so it adds no requirement.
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

	/**
	 * Each pattern is matched against a tag's string form, {namespaceURI}localPart.
	 */
	public XmlParserFinder tagPattern(String... pattern) {
		compile(tagPatterns, pattern);
		return this;
	}

	/**
	 * Pattern.compile throws PatternSyntaxException on a bad regex; patterns compiled before it in
	 * the same call stay in the list.
	 */
	private static void compile(List<Pattern> patterns, String... regexes) {
		for (String regex : regexes) {
			patterns.add(Pattern.compile(regex));
		}
	}

	/**
	 * Passes a value that is in the set or matches one of the patterns, and everything when both
	 * are empty.
	 */
	private static boolean matches(Set<?> values, List<Pattern> patterns, Object value, String text) {
		// && binds tighter than ||, so this reads as (both empty) or (exact hit). With an empty
		// set and one pattern, a name that misses the pattern is rejected.
		if (values.isEmpty() && patterns.isEmpty() || values.contains(value)) {
			return true;
		}
		for (Pattern pattern : patterns) {
			if (pattern.matcher(text).matches()) {
				return true;
			}
		}
		return false;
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
			return isStartElement(input);
		}
		
	}
	
	private class TagsTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			QName name = getName(input);
			// QName equality compares namespace URI and local part, ignoring the prefix.
			return matches(tags, tagPatterns, name, name.toString());
		}
		
	}
	
	private class NamespacesTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			QName name = getName(input);
			// Namespace sets and patterns are checked against the URI only; the prefix never takes
			// part.
			return matches(namespaces, namespacePatterns, name.getNamespaceURI(), name.getNamespaceURI());
		}
		
	}
	
	private class LocalPartsTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			QName name = getName(input);
			return matches(localParts, localPartPatterns, name.getLocalPart(), name.getLocalPart());
		}
		
	}
	
	private class AttributesTest implements Test {

		public boolean evaluate(MarshalContext ctx, Object input, Object output) {
			// With no required attributes this stays true. Otherwise every non-null expected value
			// must equal the element's value. A missing attribute fails unless getAttribute
			// returns an equal value for it, and the first mismatch stops the loop.
			boolean result = true;
			for (QName key : attributes.keySet()) {
				Object expected = attributes.get(key);
				if (expected == null) continue;
				Object actual = getAttribute(input, key);
				if (!expected.equals(actual)) {
					result = false;
					break;
				}
			}
			return result;
		}
		
	}
	
}
