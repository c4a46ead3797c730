/*
 * Holds constant QNames for names in the RDF syntax namespace, each with the prefix rdf; the
 * private constructor keeps the class from being instantiated.
 */
package com.ixvirix.xmf2.rdf;

import javax.xml.namespace.QName;

/**
 * Names in the RDF namespace.
 */
public final class RDF {
	private static final String NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

	/**
	 * QName.equals compares only the namespace and the local part, so the rdf prefix does not
	 * affect lookups such as the one for RDF.TYPE.
	 */
	public static final QName RDF = new QName(NS, "RDF", "rdf");
	public static final QName TYPE = new QName(NS, "type", "rdf");
	public static final QName PROPERTY = new QName(NS, "Property", "rdf");
	public static final QName STATEMENT = new QName(NS, "Statement", "rdf");
	public static final QName BAG = new QName(NS, "Bag", "rdf");
	public static final QName SEQ = new QName(NS, "Seq", "rdf");
	public static final QName ALT = new QName(NS, "Alt", "rdf");

	private RDF() {
	}
}
