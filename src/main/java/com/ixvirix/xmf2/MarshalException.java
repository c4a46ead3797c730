package com.ixvirix.xmf2;

/**
 * Thrown when a parse or a format fails.
 */
public class MarshalException extends Exception {
	private static final long serialVersionUID = 1L;

	public MarshalException(String message) {
		super(message);
	}

	public MarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
