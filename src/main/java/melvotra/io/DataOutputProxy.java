/*
 * Passes every DataOutput call unchanged to a target given at construction, so a subclass can
 * override only the writes it wants to change and inherit the rest. No call buffers or alters the
 * data, and the proxy has no close of its own because it does not own the target.
 */
package melvotra.io;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A {@link DataOutput} that hands every write to another one.
 */
public class DataOutputProxy implements DataOutput {

	private final DataOutput d_out;

	/**
	 * The target is stored as given and is not checked, so a null target fails only at the first
	 * write.
	 */
	public DataOutputProxy(DataOutput out) {
		d_out = out;
	}

	/**
	 * Exposes the target so callers can reach it directly, past any writes a subclass overrides.
	 */
	public DataOutput getOutput() {
		return d_out;
	}

	@Override public void write(int b) throws IOException { d_out.write(b); }
	@Override public void write(byte[] b) throws IOException { d_out.write(b); }
	@Override public void write(byte[] b, int off, int len) throws IOException { d_out.write(b, off, len); }
	@Override public void writeBoolean(boolean v) throws IOException { d_out.writeBoolean(v); }
	@Override public void writeByte(int v) throws IOException { d_out.writeByte(v); }
	@Override public void writeShort(int v) throws IOException { d_out.writeShort(v); }
	@Override public void writeChar(int v) throws IOException { d_out.writeChar(v); }
	@Override public void writeInt(int v) throws IOException { d_out.writeInt(v); }
	@Override public void writeLong(long v) throws IOException { d_out.writeLong(v); }
	@Override public void writeFloat(float v) throws IOException { d_out.writeFloat(v); }
	@Override public void writeDouble(double v) throws IOException { d_out.writeDouble(v); }
	@Override public void writeBytes(String s) throws IOException { d_out.writeBytes(s); }
	@Override public void writeChars(String s) throws IOException { d_out.writeChars(s); }
	@Override public void writeUTF(String s) throws IOException { d_out.writeUTF(s); }
}
