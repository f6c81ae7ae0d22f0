/*
 * Canonicalizes strings through String.intern and passes null through, so equal strings from
 * different sources share one instance.
 */
package melvotra.util;

/**
 * Shares one instance among equal strings, such as the many equal names read from one file.
 */
public final class StringPool {

	private StringPool() {}

	/** @return The pooled string equal to {@code s}, or null. */
	public static String get(String s) {
		return s == null ? null : s.intern();
	}
}
