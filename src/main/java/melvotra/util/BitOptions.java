/*
 * Immutable bit mask queried with option masks.
 */
package melvotra.util;

/**
 * Options held as bits of a mask.
 */
public class BitOptions {

	private final long d_bits;

	public BitOptions(long bits) {
		d_bits = bits;
	}

	/** @return True iff all bits of {@code option} are set. */
	public boolean get(long option) {
		// With bits 0b101, get(0b100) is true and get(0b110) is false; an option of 0 is always
		// true.
		return (d_bits & option) == option;
	}

	/** @return True iff any bit of {@code options} is set. */
	public boolean getAny(long options) {
		return (d_bits & options) != 0;
	}

	public long getRaw() {
		return d_bits;
	}
}
