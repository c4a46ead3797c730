package com.ixvirix.xmf2.rdf;

import org.w3c.dom.Document;

/**
 * An XML literal value: the content of a property with rdf:parseType="Literal".
 */
public class Literal {
	private final Document document;

	public Literal(Document document) {
		this.document = document;
	}

	public Document getDocument() {
		return document;
	}
}
