/*
 * Part of the renderer stand-in (see Renderer): a native stream over one byte buffer, used to
 * decode command arguments and to write replies in the layout the Java side reads.
 */
package melvotra.stub.render;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.INativeStream;
import melvotra.util.Keyable;

final class ByteStream implements INativeStream
{
	final ByteBuffer buf;

	ByteStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override public void writeByte(int v)        { buf.put((byte) v); }
	@Override public void writeBoolean(boolean v) { buf.put((byte) (v ? 1 : 0)); }
	@Override public void writeShort(int v)       { buf.putShort((short) v); }
	@Override public void writeChar(int v)        { buf.putChar((char) v); }
	@Override public void writeInt(int v)         { buf.putInt(v); }
	@Override public void writeLong(long v)       { buf.putLong(v); }
	@Override public void writeFloat(float v)     { buf.putFloat(v); }
	@Override public void writeDouble(double v)   { buf.putDouble(v); }
	@Override public void writeString(String s) {
		final byte[] b = s.getBytes(StandardCharsets.UTF_8);
		buf.putInt(b.length);
		buf.put(b);
	}
	@Override public void writeBytes(byte[] b, int off, int len) { buf.put(b, off, len); }
	@Override public void writeBooleans(boolean... v) { for (boolean x : v) writeBoolean(x); }
	@Override public void writeInts(int... v)         { for (int x : v) writeInt(x); }
	@Override public void writeFloats(float... v)     { for (float x : v) writeFloat(x); }
	@Override public void writeDoubles(double... v)   { for (double x : v) writeDouble(x); }
	@Override public void writeObjects(Object... o)   { for (Object x : o) writeObject(x); }

	/** Replies carry values raw, in the form the Java side's reader of their type expects. */
	@Override
	public void writeObject(Object o) {
		if (o instanceof Boolean) writeBoolean((Boolean) o);
		else if (o instanceof Integer) writeInt((Integer) o);
		else if (o instanceof Long) writeLong((Long) o);
		else if (o instanceof Float) writeFloat((Float) o);
		else if (o instanceof Double) writeDouble((Double) o);
		else if (o instanceof Short) writeShort((Short) o);
		else if (o instanceof Byte) writeByte((Byte) o);
		else if (o instanceof Character) writeChar((Character) o);
		else if (o instanceof String) writeString((String) o);
		else if (o instanceof Object[]) writeObjects((Object[]) o);
		else if (o != null) ABufferedNativeStream.getWriter(o.getClass()).accept(this, o);
	}

	@Override public byte readByte()       { return buf.get(); }
	@Override public boolean readBoolean() { return buf.get() != 0; }
	@Override public short readShort()     { return buf.getShort(); }
	@Override public char readChar()       { return buf.getChar(); }
	@Override public int readInt()         { return buf.getInt(); }
	@Override public long readLong()       { return buf.getLong(); }
	@Override public float readFloat()     { return buf.getFloat(); }
	@Override public double readDouble()   { return buf.getDouble(); }
	@Override public String readString() {
		final byte[] b = new byte[buf.getInt()];
		buf.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
	@Override public void readBytes(byte[] b, int off, int len) { buf.get(b, off, len); }
	@Override public double[] readDoubles(int n) { final double[] v = new double[n]; for (int i = 0; i < n; ++i) v[i] = readDouble(); return v; }

	@Override
	public Keyable read() {
		throw new UnsupportedOperationException("object references are read by the Java side");
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T read(Class<T> type) {
		return (T) ABufferedNativeStream.getReader(type).apply(this);
	}

	/** A tagged value as ABufferedNativeStream.writeObject wrote it; objects become Refs. */
	Object readTagged() {
		switch (buf.get()) {
			case ABufferedNativeStream.TAG_NULL:    return null;
			case ABufferedNativeStream.TAG_BOOLEAN: return readBoolean();
			case ABufferedNativeStream.TAG_BYTE:    return readByte();
			case ABufferedNativeStream.TAG_SHORT:   return readShort();
			case ABufferedNativeStream.TAG_CHAR:    return readChar();
			case ABufferedNativeStream.TAG_INT:     return readInt();
			case ABufferedNativeStream.TAG_LONG:    return readLong();
			case ABufferedNativeStream.TAG_FLOAT:   return readFloat();
			case ABufferedNativeStream.TAG_DOUBLE:  return readDouble();
			case ABufferedNativeStream.TAG_STRING:  return readString();
			case ABufferedNativeStream.TAG_ENUM:    return readInt();
			case ABufferedNativeStream.TAG_OBJECT:  return new Renderer.Ref(readInt());
			case ABufferedNativeStream.TAG_ARRAY: {
				final Object[] a = new Object[readInt()];
				for (int i = 0; i < a.length; ++i) a[i] = readTagged();
				return a;
			}
			case ABufferedNativeStream.TAG_TYPE: {
				final String name = readString();
				try {
					return read(Class.forName(name));
				} catch (ClassNotFoundException | NullPointerException ex) {
					throw new IllegalStateException("stand-in cannot read type " + name);
				}
			}
			default: throw new IllegalStateException("bad tag at " + (buf.position() - 1));
		}
	}
}
