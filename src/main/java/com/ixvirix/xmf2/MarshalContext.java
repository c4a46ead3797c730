package com.ixvirix.xmf2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Holds the finders that pick a marshaller for each input, and the namespace prefixes that
 * formatters prefer.
 */
public class MarshalContext {
	private final List<MarshallerFinder> finders = new ArrayList<MarshallerFinder>();
	private final Map<String, String> namespaces = new LinkedHashMap<String, String>();

	private final NamespaceContext namespaceContext = new NamespaceContext() {
		public String getNamespaceURI(String prefix) {
			String uri = namespaces.get(prefix);
			return uri == null ? XMLConstants.NULL_NS_URI : uri;
		}

		public String getPrefix(String namespaceURI) {
			Iterator<String> prefixes = getPrefixes(namespaceURI);
			return prefixes.hasNext() ? prefixes.next() : null;
		}

		public Iterator<String> getPrefixes(String namespaceURI) {
			List<String> prefixes = new ArrayList<String>();
			for (Map.Entry<String, String> binding : namespaces.entrySet()) {
				if (binding.getValue().equals(namespaceURI)) {
					prefixes.add(binding.getKey());
				}
			}
			return prefixes.iterator();
		}
	};

	/**
	 * Finders are asked in the order they were added.
	 */
	public MarshalContext addFinder(MarshallerFinder finder) {
		finders.add(finder);
		return this;
	}

	/**
	 * Binds a prefix that formatters use for the namespace.
	 */
	public MarshalContext setPrefix(String prefix, String namespaceURI) {
		namespaces.put(prefix, namespaceURI);
		return this;
	}

	public NamespaceContext getNamespaceContext() {
		return namespaceContext;
	}

	/**
	 * Runs the marshaller of the first finder that has one for the input and output.
	 */
	public Object marshal(Object input, Object output) throws MarshalException {
		for (MarshallerFinder finder : finders) {
			Marshaller marshaller = finder.find(this, input, output);
			if (marshaller != null) {
				return marshaller.marshal(this, input, output);
			}
		}
		throw new MarshalException("No marshaller found for " + input);
	}
}
