package com.ixvirix.xmf2;

/**
 * Picks the marshaller for an input and an output.
 */
public interface MarshallerFinder {

	/**
	 * @return the marshaller that fits the input and output, or null when none does
	 */
	Marshaller find(MarshalContext context, Object input, Object output);
}
