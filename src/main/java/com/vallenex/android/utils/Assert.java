package com.vallenex.android.utils;

/**
 * Assertions that stay in force in release builds; a failed one throws {@link AssertionFailedError}.
 */
public final class Assert {

	private Assert() {
	}

	public static void assertNotNull(Object object) {
		// Throws with a null message when the object is null.
		assertNotNull(null, object);
	}

	public static void assertNotNull(String message, Object object) {
		if (object == null) {
			throw new AssertionFailedError(message);
		}
	}
}
