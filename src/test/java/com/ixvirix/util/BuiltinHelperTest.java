/*
 * Checks parseDatatype: trimmed XML Schema text becomes a Java value, while other schema datatypes
 * and non-schema URIs come back untouched.
 */
package com.ixvirix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuiltinHelperTest {
	static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	@Test
	public void parsesSchemaTextAndLeavesOtherDatatypes() {
		// The spaces are trimmed first, and "1" counts as true.
		assertEquals(Boolean.TRUE, BuiltinHelper.parseDatatype(" 1 ", XSD + "boolean"));
		// "-INF" becomes "-Infinity" before Double.valueOf.
		assertEquals(Double.NEGATIVE_INFINITY, BuiltinHelper.parseDatatype("-INF", XSD + "double"));
		assertEquals("2001-02-03T04:05:06", BuiltinHelper.parseDatatype("2001-02-03T04:05:06", XSD + "dateTime").toString());
		// decimal has no case, so even the spaces stay.
		assertEquals(" 7 ", BuiltinHelper.parseDatatype(" 7 ", XSD + "decimal"));
		assertEquals(" 7 ", BuiltinHelper.parseDatatype(" 7 ", "http://example.org/int"));
	}
}
