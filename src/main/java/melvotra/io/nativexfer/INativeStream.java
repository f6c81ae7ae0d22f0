/*
 * The write and read sides of one channel to native code: writes queue commands, and reads take
 * the replies of the last sent batch in order. Raw writes carry no type, so the reader must read
 * the same types in the same order. writeObject tags values for readers that need to learn the
 * type.
 */
package melvotra.io.nativexfer;

import melvotra.util.Keyable;

/**
 * Two-way stream to the native side: raw values are written and read as they are; writeObject
 * writes a value with a leading type tag, so the reader knows what follows.
 */
public interface INativeStream
{
	void writeByte(int v);
	void writeBoolean(boolean v);
	void writeShort(int v);
	void writeChar(int v);
	void writeInt(int v);
	void writeLong(long v);
	void writeFloat(float v);
	void writeDouble(double v);
	void writeString(String s);
	/**
	 * Writes the bytes alone, with no length; writeString adds its own length.
	 */
	void writeBytes(byte[] b, int off, int len);
	void writeBooleans(boolean... v);
	void writeInts(int... v);
	void writeFloats(float... v);
	void writeDoubles(double... v);
	void writeObject(Object o);
	void writeObjects(Object... o);

	byte readByte();
	boolean readBoolean();
	short readShort();
	char readChar();
	int readInt();
	long readLong();
	float readFloat();
	double readDouble();
	String readString();
	void readBytes(byte[] b, int off, int len);
	double[] readDoubles(int n);
	/** A reference to a native object, or null. */
	Keyable read();
	/** A value of the given type, as its registered reader (or the type's raw form) reads it. */
	<T> T read(Class<T> type);
}
