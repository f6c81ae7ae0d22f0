package melvotra.io;

/**
 * Byte-array helpers: swap, XOR and bit rotations. Every helper changes the given array in place.
 */
public class TeciEncrypt {
	private static final byte[] s_header =
	{
			(byte)0x9f, 0x23,     0x7e, 0x3a,
			(byte)0x87, (byte)0xae, 0x44, 0x41,
			0x6d, 0x1c, 0x43, 0x34,
			(byte)0xee, 0x59, 0x00, 0x78
	};
	private static final byte[] s_mask = { 0x00, 0x00, 0x00, 0x00 }; // placeholder mask
	private static final int s_shift = 7;

	// What about expanding the header / footer data into matricies - or sets of ints or bitstrings?

	public enum Type {
		UNENCRYPTED(false),
		SIMPLE(true);
		public final boolean encrypted;
		Type(boolean encrypted) {  this.encrypted = encrypted;}
	}

	/**
	 * Returns the shared array itself, so a write through it changes it for every caller.
	 */
	public static byte[] getHeader() {
		return s_header;
	}

	public static int getSimpleShift() {
		return s_shift;
	}

	public static byte[] getSimpleMask() {
		return s_mask;
	}

	/**
	 * Swap this array of bytes left-to-right.
	 * 
	 * @param bytes
	 */
	public static void swap(byte[] bytes) {
		byte swapped;
		int end = bytes.length/2;
		for( int i = 0; i < end; i++ ) {
			int j = bytes.length - i - 1;
			swapped = bytes[i];
			bytes[i] = bytes[j];
			bytes[j] = swapped;
		}
	}

	/**
	 * Exclusive-or each byte with the given byte array.
	 * 
	 * @param bytes
	 * @param _mask
	 */
	public static void eor(byte[] bytes, byte[] _mask) {
		// The lengths must match. With assertions off, a shorter mask throws
		// ArrayIndexOutOfBoundsException and a longer one has its extra bytes ignored.
		assert bytes.length == _mask.length;
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= _mask[i];
		}
	}

	/**
	 * Rotate the bit-string left by k bits, with bytes[0] as the most significant byte.
	 * 
	 * @param bytes
	 * @param k
	 */
	public static void rol(byte[] bytes, int k) {
		// Rotates in passes of at most 8 bits, so k = 13 runs 8 then 5. A k of zero or less leaves
		// the array unchanged. Example: {0x80, 0x01} with k = 1 gives {0x00, 0x03}.
		int remainder = k;
		int rollSize  = 1;
		int mask      = 0x00;
		int rshift    = 0;
		int keep      = 0;
		while( remainder > 0 ) {
			rollSize  = Math.min(8, remainder);
			rshift    = (8 - rollSize);
			// Selects the top rollSize bits that carry into the next byte. At 8 the whole byte
			// carries.
			mask      = 0xff << (8 - rollSize);
			keep      = 0;

			for (int idx = bytes.length - 1; idx >= 0; idx--) {
				int bi = (int) (bytes[idx] & 0xff);
				int lshift = (bi & mask) >>> rshift & 0xff;  // this is cooked to mask 0xff always.

				// The cast drops the bits pushed past bit 7. They were already saved in lshift.
				bytes[idx] = (byte) (bi << rollSize | keep);
				keep = lshift;
			}
			// The bits carried out of bytes[0] wrap into the low end of the last byte.
			bytes[bytes.length - 1] |= keep;
			remainder -= rollSize;
		}
	}

	/**
	 * Rotate the bit-string left by k bits, with bytes[0] as the least significant byte.
	 * 
	 * @param bytes
	 * @param k
	 */
	public static void rolInverted(byte[] bytes, int k) {
		// Carries move toward higher indexes, and the top of the last byte wraps into bytes[0].
		// Example: {0x01, 0x80} with k = 1 gives {0x03, 0x00}.
		int remainder = k;
		int rollSize  = 1;
		int mask      = 0x00;
		int rshift    = 0;
		int keep      = 0;
		while( remainder > 0 ) {
			rollSize  = Math.min(8, remainder);
			rshift    = (8 - rollSize);
			mask      = 0xff << (8 - rollSize);
			keep      = 0;

			for (int idx = 0; idx < bytes.length; idx++) {
				int bi = (int) (bytes[idx] & 0xff);
				int lshift = (bi & mask) >>> rshift & 0xff;  // this is cooked to mask 0xff always.

				bytes[idx] = (byte) (bi << rollSize | keep);
				keep = lshift;
			}
			bytes[0] |= keep;
			remainder -= rollSize;
		}
	}

	/**
	 * Rotate the bit-string right by k bits, with bytes[0] as the most significant byte.
	 * 
	 * @param bytes
	 * @param k
	 */
	public static void ror(byte[] bytes, int k) {
		// The low bits of each byte move to the top of the next one, and the last byte's low bits
		// wrap into bytes[0]. Example: {0x00, 0x03} with k = 1 gives {0x80, 0x01}, undoing rol.
		int remainder = k;
		int rollSize  = 1;
		int mask      = 0x00;
		int lshift    = 0;
		int keep      = 0;
		while( remainder > 0 ) {
			rollSize  = Math.min(8, remainder);
			lshift    = (8 - rollSize);
			mask      = 0xff >>> (8 - rollSize);
			keep      = 0;

			for (int idx = 0; idx < bytes.length; idx++) {
				int bi = (int) (bytes[idx] & 0xff);
				int rshift = (bi & mask) << lshift & 0xff;  // this is cooked to mask 0xff always.

				bytes[idx] = (byte) ((bi >>> rollSize) | keep);
				keep = rshift;
			}
			bytes[0] |= keep;
			remainder -= rollSize;
		}
	}

		/**
	 * Rotate the bit-string right by k bits, with bytes[0] as the least significant byte.
	 * 
	 * @param bytes
	 * @param k
	 */
	public static void rorInverted(byte[] bytes, int k) {
		// Mirror of ror with carries moving toward lower indexes. The low bits of bytes[0] wrap
		// into the last byte.
		int remainder = k;
		int rollSize  = 1;
		int mask      = 0x00;
		int lshift    = 0;
		int keep      = 0;
		while( remainder > 0 ) {
			rollSize  = Math.min(8, remainder);
			lshift    = (8 - rollSize);
			mask      = 0xff >>> (8 - rollSize);
			keep      = 0;

			for (int idx = bytes.length - 1; idx >= 0; idx--) {
				int bi = (int) (bytes[idx] & 0xff);
				int rshift = (bi & mask) << lshift & 0xff;  // this is cooked to mask 0xff always.

				bytes[idx] = (byte) ((bi >>> rollSize) | keep);
				keep = rshift;
			}
			bytes[bytes.length - 1] |= keep;
			remainder -= rollSize;
		}
	}
}
