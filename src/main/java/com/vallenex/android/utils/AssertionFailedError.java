/*
 * An AssertionError subclass that can be built with or without a message.
 */
package com.vallenex.android.utils;

/**
 * Thrown when an assertion fails.
 */
public class AssertionFailedError extends AssertionError {
	
	private static final long serialVersionUID = 1L;

	public AssertionFailedError() {
		super();
	}
	
	public AssertionFailedError(String s) {
		super(defaultString(s));
	}
	
	/**
	 * Maps null to an empty string; any other string passes through unchanged.
	 */
	private static String defaultString(String s) {
		return s == null ? "" : s;
	}
	
}
