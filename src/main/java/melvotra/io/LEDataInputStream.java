/*
 * Reads numbers in little-endian order by reading them big-endian through a DataInputStream over
 * the same stream and then reversing their bytes. Single bytes, booleans, byte arrays, lines and
 * UTF strings pass through unchanged. The DataInputStream holds no buffer of its own, so the
 * inherited read methods and the typed reads share one position in the underlying stream.
 */
package melvotra.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@link DataInput} that reads numbers little-endian (least significant byte first), unlike
 * {@link DataInputStream}. Strings are read as by DataInputStream.
 */
public class LEDataInputStream extends FilterInputStream implements DataInput {

	private final DataInputStream d_in;

	public LEDataInputStream(InputStream in) {
		super(in);
		d_in = new DataInputStream(in);
	}

	@Override public void readFully(byte[] b) throws IOException { d_in.readFully(b); }
	@Override public void readFully(byte[] b, int off, int len) throws IOException { d_in.readFully(b, off, len); }
	@Override public int skipBytes(int n) throws IOException { return d_in.skipBytes(n); }
	@Override public boolean readBoolean() throws IOException { return d_in.readBoolean(); }
	@Override public byte readByte() throws IOException { return d_in.readByte(); }
	@Override public int readUnsignedByte() throws IOException { return d_in.readUnsignedByte(); }
	/**
	 * Bytes 34 12 are read big-endian as 0x3412 and reversed to 0x1234, which is 4660.
	 */
	@Override public short readShort() throws IOException { return Short.reverseBytes(d_in.readShort()); }
	/**
	 * Masking drops the sign extension, so bytes FF FF give 65535 rather than -1.
	 */
	@Override public int readUnsignedShort() throws IOException { return readShort() & 0xFFFF; }
	@Override public char readChar() throws IOException { return Character.reverseBytes(d_in.readChar()); }
	@Override public int readInt() throws IOException { return Integer.reverseBytes(d_in.readInt()); }
	@Override public long readLong() throws IOException { return Long.reverseBytes(d_in.readLong()); }
	/**
	 * Floats and doubles reuse the reversed int and long reads, so their bit patterns are
	 * little-endian as well.
	 */
	@Override public float readFloat() throws IOException { return Float.intBitsToFloat(readInt()); }
	@Override public double readDouble() throws IOException { return Double.longBitsToDouble(readLong()); }
	@SuppressWarnings("deprecation")
	@Override public String readLine() throws IOException { return d_in.readLine(); }
	/**
	 * The length prefix of a UTF string stays big-endian, as DataInputStream reads it.
	 */
	@Override public String readUTF() throws IOException { return d_in.readUTF(); }
}
