/*
 * Conversions of stored values.
 */
package cz.dorvezo.util;

public final class Types {

	private Types() {
	}

	/**
	 * Null for null.
	 */
	public static String toString(Object value) {
		return (value != null) ? value.toString() : null;
	}
}
