/*
 * Adapts ObjectOutput to an INativeStream by passing each write straight to the matching stream
 * call, so code that writes through ObjectOutput can target the native stream unchanged. Nothing
 * is buffered here, so the stream sees every value in call order.
 */
package melvotra.scene3d.nativebuffered;

import java.io.IOException;
import java.io.ObjectOutput;

import melvotra.io.nativexfer.INativeStream;

/**
 * An ObjectOutput that writes to a native stream, so GeomWriter can send geometry and materials
 * to native peers. Objects go as tagged values (native objects by reference).
 */
public class NativeGeomWriterOutput implements ObjectOutput
{
	/**
	 * Owned by the caller; neither flush nor close ever reaches it, so the stream stays usable
	 * after this wrapper is done.
	 */
	private final INativeStream d_out;

	public NativeGeomWriterOutput(INativeStream out) {
		d_out = out;
	}

	@Override public void writeObject(Object obj) throws IOException { d_out.writeObject(obj); }
	@Override public void write(int b)                 { d_out.writeByte(b); }
	@Override public void write(byte[] b)              { d_out.writeBytes(b, 0, b.length); }
	@Override public void write(byte[] b, int off, int len) { d_out.writeBytes(b, off, len); }
	@Override public void writeBoolean(boolean v)      { d_out.writeBoolean(v); }
	@Override public void writeByte(int v)             { d_out.writeByte(v); }
	@Override public void writeShort(int v)            { d_out.writeShort(v); }
	@Override public void writeChar(int v)             { d_out.writeChar(v); }
	@Override public void writeInt(int v)              { d_out.writeInt(v); }
	@Override public void writeLong(long v)            { d_out.writeLong(v); }
	@Override public void writeFloat(float v)          { d_out.writeFloat(v); }
	@Override public void writeDouble(double v)        { d_out.writeDouble(v); }
	/**
	 * One writeByte call per char here and one writeChar call per char in writeChars, so a string
	 * of n chars costs n stream calls and carries no length; the reader must know n.
	 */
	@Override public void writeBytes(String s)         { for (int i = 0; i < s.length(); ++i) d_out.writeByte(s.charAt(i)); }
	@Override public void writeChars(String s)         { for (int i = 0; i < s.length(); ++i) d_out.writeChar(s.charAt(i)); }
	@Override public void writeUTF(String s)           { d_out.writeString(s); }
	@Override public void flush()                      { }
	@Override public void close()                      { }
}
