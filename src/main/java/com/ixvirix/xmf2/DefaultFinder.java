package com.ixvirix.xmf2;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers its marshaller when every registered test passes. The tests run in the order they were
 * registered, and the first that fails stops the rest.
 */
public class DefaultFinder implements MarshallerFinder {

	public interface Test {
		boolean evaluate(MarshalContext ctx, Object input, Object output);
	}

	private final List<Test> tests = new ArrayList<Test>();
	private Marshaller marshaller;

	public DefaultFinder test(Test test) {
		tests.add(test);
		return this;
	}

	public DefaultFinder marshaller(Marshaller marshaller) {
		this.marshaller = marshaller;
		return this;
	}

	/**
	 * Adds a test that the input is an instance of one of the types.
	 */
	public DefaultFinder inputType(Class<?>... types) {
		return test((ctx, input, output) -> {
			for (Class<?> type : types) {
				if (type.isInstance(input)) {
					return true;
				}
			}
			return false;
		});
	}

	public Marshaller find(MarshalContext context, Object input, Object output) {
		for (Test test : tests) {
			if (!test.evaluate(context, input, output)) {
				return null;
			}
		}
		return marshaller;
	}
}
