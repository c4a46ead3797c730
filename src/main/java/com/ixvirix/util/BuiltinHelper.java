package com.ixvirix.util;

import java.sql.Time;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

/**
 * Maps Java values to and from the text of XML Schema datatypes. A dateTime is an
 * XMLGregorianCalendar and a time a java.sql.Time, since their toString() is their XML Schema form.
 */
public class BuiltinHelper {
	private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

	private static final DatatypeFactory DATATYPES;
	private static final Map<String, Integer> TYPE_MAP = new HashMap<String, Integer>();

	static {
		try {
			DATATYPES = DatatypeFactory.newInstance();
		} catch (DatatypeConfigurationException e) {
			throw new ExceptionInInitializerError(e);
		}
		TYPE_MAP.put(String.class.getName(), 0);
		TYPE_MAP.put(Integer.class.getName(), 1);
		TYPE_MAP.put(Long.class.getName(), 2);
		TYPE_MAP.put(Short.class.getName(), 3);
		TYPE_MAP.put(Float.class.getName(), 5);
		TYPE_MAP.put(Double.class.getName(), 6);
		TYPE_MAP.put(Boolean.class.getName(), 7);
		TYPE_MAP.put(DATATYPES.newXMLGregorianCalendar().getClass().getName(), 9);
		TYPE_MAP.put(Time.class.getName(), 10);
		TYPE_MAP.put(Date.class.getName(), 11);
	}

	/**
	 * @return for a class name, the code under which a formatter writes its values
	 */
	public static Map<String, Integer> getTypeMap() {
		return TYPE_MAP;
	}

	/**
	 * Turns the text of an XML Schema int, long, short, float, double, boolean, dateTime or time into
	 * its Java value; white space around it is dropped. Text of any other datatype is answered as
	 * it is.
	 */
	public static Object parseDatatype(String value, String datatype) {
		if (!datatype.startsWith(XSD)) {
			return value;
		}
		String text = value.trim();
		switch (datatype.substring(XSD.length())) {
		case "int":
			return Integer.valueOf(text);
		case "long":
			return Long.valueOf(text);
		case "short":
			return Short.valueOf(text);
		case "float":
			return Float.valueOf(text.replace("INF", "Infinity"));
		case "double":
			return Double.valueOf(text.replace("INF", "Infinity"));
		case "boolean":
			return "true".equals(text) || "1".equals(text);
		case "dateTime":
			return DATATYPES.newXMLGregorianCalendar(text);
		case "time":
			return Time.valueOf(text);
		default:
			return value;
		}
	}
}
