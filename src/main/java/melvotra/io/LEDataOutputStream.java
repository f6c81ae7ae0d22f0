/*
 * Writes numbers little-endian by reversing their bytes before a DataOutputStream over the same
 * stream writes them big-endian. Single bytes, the low bytes of writeBytes and UTF strings pass
 * through unchanged.
 */
package melvotra.io;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link DataOutput} that writes numbers little-endian (least significant byte first), unlike
 * {@link DataOutputStream}. Strings are written as by DataOutputStream.
 */
public class LEDataOutputStream extends FilterOutputStream implements DataOutput {

	private final DataOutputStream d_out;

	public LEDataOutputStream(OutputStream out) {
		super(out);
		d_out = new DataOutputStream(out);
	}

	@Override public void write(int b) throws IOException { d_out.write(b); }
	/**
	 * Overriding the array write sends whole arrays to the stream at once. The inherited
	 * write(byte[]) of FilterOutputStream calls this method, so it takes the same route.
	 */
	@Override public void write(byte[] b, int off, int len) throws IOException { d_out.write(b, off, len); }
	@Override public void writeBoolean(boolean v) throws IOException { d_out.writeBoolean(v); }
	@Override public void writeByte(int v) throws IOException { d_out.writeByte(v); }
	/**
	 * The cast keeps only the low 16 bits, so 0x12345 becomes 0x2345 and is written as 45 23.
	 */
	@Override public void writeShort(int v) throws IOException { d_out.writeShort(Short.reverseBytes((short) v)); }
	@Override public void writeChar(int v) throws IOException { d_out.writeChar(Character.reverseBytes((char) v)); }
	@Override public void writeInt(int v) throws IOException { d_out.writeInt(Integer.reverseBytes(v)); }
	@Override public void writeLong(long v) throws IOException { d_out.writeLong(Long.reverseBytes(v)); }
	@Override public void writeFloat(float v) throws IOException { writeInt(Float.floatToIntBits(v)); }
	@Override public void writeDouble(double v) throws IOException { writeLong(Double.doubleToLongBits(v)); }
	@Override public void writeBytes(String s) throws IOException { d_out.writeBytes(s); }
	/**
	 * Each char is written in little-endian order, unlike DataOutputStream.writeChars, which
	 * writes it big-endian.
	 */
	@Override public void writeChars(String s) throws IOException { for (char c : s.toCharArray()) writeChar(c); }
	/**
	 * The UTF length prefix is still written big-endian.
	 */
	@Override public void writeUTF(String s) throws IOException { d_out.writeUTF(s); }
	@Override public void flush() throws IOException { d_out.flush(); }
}
