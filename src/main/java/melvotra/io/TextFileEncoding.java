package melvotra.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Optional;

/**
 * The order matters because find returns the first match. The UTF-32LE mark starts with the
 * UTF-16LE bytes 255 254, so it must be checked first.
 */
public enum TextFileEncoding {
	UTF32BE("UTF-32BE", 0, 0, 254, 255),
	UTF32LE("UTF-32LE", 255, 254, 0, 0),
	UTF8("UTF-8",     239, 187, 191),
	UTF16BE("UTF-16BE",    254, 255 ),
	UTF16LE("UTF-16LE",    255, 254 );
	public final String name;
	public final byte[] bom;
	private TextFileEncoding(String str, int... bytes) {
		this.bom = new byte[bytes.length];
		for( int i = 0; i < bytes.length; i++ ) {
			bom[i] = (byte)bytes[i];
		}
		this.name = str;
	}

	public static Optional<TextFileEncoding> find(byte[] _bom) {
		for( TextFileEncoding encoding : values() ) {
			if( encoding.equalsBOM(_bom) ) {
				return Optional.of(encoding);
			}
		}
		return Optional.empty();
	}

	private boolean equalsBOM(byte[] _bom) {
		// A shorter buffer cannot match. A longer one matches on its prefix alone.
		if( _bom.length < bom.length ) { return false; }

		for (int i = 0; i < bom.length; i++) {
			if( _bom[i] != bom[i] ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param stream - this stream will advance its position to the end of the BOM sequence, if the stream contained one.
	 * @return the encoding type, if there is one, and advances the stream past the Byte Order Mark for that encoding.
	 * @throws IOException
	 */
	public static Optional<TextFileEncoding> read(FileInputStream stream) throws IOException {
		// Four bytes hold the longest mark. A single read may return fewer bytes.
		final int bufferLength = 4;
		byte[] bom = new byte[bufferLength];
		int read = stream.read(bom);
		if( read == -1 ) {
			return Optional.empty();
		}

		Optional<TextFileEncoding> rval = find(Arrays.copyOf(bom, read));

		// reset the stream to the appropriate spot
		int lengthLimit = rval.map((encoding) -> encoding.bom.length).orElse(0);
		// Sets an absolute position, just past the mark or at 0 when there is none, so the stream
		// is taken to start at offset 0.
		stream.getChannel().position(lengthLimit); // or 0 if no encoding.

		return rval;
	}

	public void writeBOM(OutputStream stream) throws IOException {
		stream.write(bom);
	}

	public static BufferedReader buildEncodeSafeReader(FileInputStream stream) throws IOException {
		// Without a mark, UTF-8 is assumed.
		String encoding = read(stream).map(em -> em.name).orElse("UTF-8");
		BufferedReader rval = new BufferedReader(new InputStreamReader(stream, encoding));
		return rval;
	}
}
