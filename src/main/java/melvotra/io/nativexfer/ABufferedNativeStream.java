/*
 * Batches calls to native code through two direct byte buffers in native byte order. Callers take
 * the lock over a whole command and its reply, and append raw or tagged values; each command ends
 * with markStrongRefsFinished, which records its end and keeps its referenced objects alive. flush
 * hands both buffers to dispatch and makes the replies readable until the next flush. room flushes
 * early when a write would not fit, and scheduleFlush sends otherwise idle commands after a delay.
 */
package melvotra.io.nativexfer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;
import java.util.function.Function;

import melvotra.util.Keyable;

/**
 * A native stream over two direct buffers: commands are written to the write buffer and sent in
 * batches by dispatch, which fills the read buffer with the replies of blocking calls. A write
 * that does not fit sends what is written so far first. Objects written by reference stay
 * reachable until their command has been sent.
 * <p>
 * At each dispatch the positions where the complete commands of the batch end are put at the end
 * of the write buffer, past the written data: the last int is their count, the ints before it
 * the positions, the first command's last. A command left incomplete by a full buffer has no
 * entry; it goes on in the next batch.
 * <p>
 * Tags of writeObject: NULL, the primitive wrappers, STRING (length, UTF-8), ENUM (ordinal),
 * OBJECT (a native object's key), ARRAY (length, tagged elements) and TYPE (the class name, then
 * the type's registered writer).
 */
public abstract class ABufferedNativeStream implements INativeStream
{
	/**
	 * These are the bytes writeObject puts before each value, and the native reader must use the
	 * same numbers.
	 */
	public static final byte TAG_NULL = 0, TAG_BOOLEAN = 1, TAG_BYTE = 2, TAG_SHORT = 3, TAG_CHAR = 4,
		TAG_INT = 5, TAG_LONG = 6, TAG_FLOAT = 7, TAG_DOUBLE = 8, TAG_STRING = 9, TAG_ENUM = 10,
		TAG_OBJECT = 11, TAG_ARRAY = 12, TAG_TYPE = 13;

	/**
	 * Writers and readers are keyed by exact class and shared by every stream, so registering a
	 * class again replaces its entry.
	 */
	private static final Map<Class<?>, BiConsumer<INativeStream, Object>> s_writers = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Function<INativeStream, ?>> s_readers = new ConcurrentHashMap<>();

	private final ByteBuffer d_write;
	private final ByteBuffer d_read;
	private final ReentrantLock d_lock = new ReentrantLock();
	/**
	 * References of the command being written stay here until it ends, so a command split by an
	 * early flush keeps its objects into the next batch. d_batchRefs holds the references of ended
	 * commands until dispatch.
	 */
	private List<Object> d_commandRefs = new ArrayList<>();
	private List<Object> d_batchRefs = new ArrayList<>();
	/**
	 * Write positions of this batch's ended commands, in order; the array doubles when it is full.
	 */
	private int[] d_commandEnds = new int[64];
	private int d_numEnds = 0;
	private Timer d_flushTimer;
	private boolean d_flushScheduled = false;

	protected ABufferedNativeStream(int writeBufferSizeB, int readBufferSizeB) {
		// Both buffers use native byte order, so every multi-byte value arrives in the native
		// side's own order.
		d_write = ByteBuffer.allocateDirect(writeBufferSizeB).order(ByteOrder.nativeOrder());
		d_read = ByteBuffer.allocateDirect(readBufferSizeB).order(ByteOrder.nativeOrder());
		// An empty read buffer makes any read before the first dispatch throw
		// BufferUnderflowException instead of returning zeros.
		d_read.limit(0);
	}

	@SuppressWarnings("unchecked")
	public static <T> void registerWriter(Class<T> type, BiConsumer<INativeStream, T> writer) {
		s_writers.put(type, (BiConsumer<INativeStream, Object>) writer);
	}

	public static <T> void registerReader(Class<T> type, Function<INativeStream, T> reader) {
		s_readers.put(type, reader);
	}

	/** The registered writer of type, or null. */
	public static BiConsumer<INativeStream, Object> getWriter(Class<?> type) {
		return s_writers.get(type);
	}

	/** The registered reader of type, or null. */
	public static Function<INativeStream, ?> getReader(Class<?> type) {
		return s_readers.get(type);
	}

	/** Sends the written commands; the replies are then read from readBuffer. */
	protected abstract void dispatch(ByteBuffer writeBuffer, ByteBuffer readBuffer) throws Throwable;

	/** Locks are reentrant; a command and the reads of its reply are made under one lock. */
	public void lockWriteBuffer() {
		d_lock.lock();
	}

	public void unlockWriteBuffer() {
		d_lock.unlock();
	}

	public int getWritePosition() {
		return d_write.position();
	}

	/** The objects referenced by the command just ended are kept until the batch is sent. */
	protected void markStrongRefsFinished() {
		// For example, the 65th end in one batch doubles the table from 64 to 128 entries.
		if (d_numEnds == d_commandEnds.length) d_commandEnds = java.util.Arrays.copyOf(d_commandEnds, 2 * d_numEnds);
		d_commandEnds[d_numEnds++] = d_write.position();
		d_batchRefs.addAll(d_commandRefs);
		d_commandRefs.clear();
	}

	/**
	 * Sends the written commands, if any, and makes the replies readable.
	 */
	public void flush() throws IOException {
		lockWriteBuffer();
		try {
			// With nothing written, no dispatch happens and the replies of the last dispatch stay
			// readable.
			if (d_write.position() == 0) return;
			d_read.clear();
			final int cap = d_write.capacity();
			// Absolute puts write the table without moving the position, so dispatch still sees
			// the data end as the position. With capacity 1024 and 2 ends, the count 2 goes at
			// 1020, the first end at 1016 and the second at 1012.
			d_write.putInt(cap - 4, d_numEnds);
			for (int i = 0; i < d_numEnds; ++i) d_write.putInt(cap - 8 - 4 * i, d_commandEnds[i]);
			try {
				dispatch(d_write, d_read);
			} catch (IOException | RuntimeException | Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new IOException(ex);
			} finally {
				// This runs even when dispatch fails. The replies become readable from 0 up to
				// what dispatch wrote, and the batch's ends and references are dropped, releasing
				// its objects to collection.
				d_read.flip();
				d_write.clear();
				d_numEnds = 0;
				d_batchRefs = new ArrayList<>();
			}
		} finally {
			unlockWriteBuffer();
		}
	}

	/**
	 * Flushes after delayMs unless a flush is already scheduled; for commands that nothing else
	 * would send.
	 */
	protected synchronized void scheduleFlush(long delayMs) {
		// A pending flush covers later requests, so many calls within the delay produce one flush.
		if (d_flushScheduled) return;
		// The timer thread is created on first use and is a daemon, so it does not keep the
		// program running.
		if (d_flushTimer == null) d_flushTimer = new Timer("native flush", true);
		d_flushScheduled = true;
		d_flushTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (ABufferedNativeStream.this) {
					// The flag is cleared before flushing, so a request made during the flush
					// schedules a new one.
					d_flushScheduled = false;
				}
				try {
					flush();
				} catch (IOException | RuntimeException ex) {
					// Failures are printed rather than thrown, because an exception leaving a
					// TimerTask would cancel the timer and no later flush could run.
					ex.printStackTrace();
				}
			}
		}, delayMs);
	}

	/**
	 * The reserve covers the count, the current ends and one more end for the command being
	 * written. With 3 ends, writeInt needs 4 + 4·5 = 24 bytes left; otherwise the batch is sent
	 * first and the command goes on in the new batch.
	 */
	private ByteBuffer room(int n) {
		// room is kept for the command end table and the end of the command being written
		if (d_write.remaining() < n + 4 * (d_numEnds + 2)) {
			try {
				flush();
			} catch (IOException ex) {
				// The failure is made unchecked because the INativeStream write methods declare no
				// exceptions.
				throw new JNIException(ex.toString());
			}
		}
		return d_write;
	}

	// ---- writes

	@Override public void writeByte(int v)        { room(1).put((byte) v); }
	@Override public void writeBoolean(boolean v) { room(1).put((byte) (v ? 1 : 0)); }
	@Override public void writeShort(int v)       { room(2).putShort((short) v); }
	@Override public void writeChar(int v)        { room(2).putChar((char) v); }
	@Override public void writeInt(int v)         { room(4).putInt(v); }
	@Override public void writeLong(long v)       { room(8).putLong(v); }
	@Override public void writeFloat(float v)     { room(4).putFloat(v); }
	@Override public void writeDouble(double v)   { room(8).putDouble(v); }

	@Override
	public void writeString(String s) {
		final byte[] b = s.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		writeBytes(b, 0, b.length);
	}

	@Override
	public void writeBytes(byte[] b, int off, int len) {
		while (len > 0) {
			// room(1) leaves at least one byte past the reserve, so every chunk is at least 1
			// byte. With 100 bytes left and 3 ends, 80 bytes go now, and the next room(1) flushes
			// so the rest continues in the next batch.
			final int n = Math.min(len, Math.max(room(1).remaining() - 4 * (d_numEnds + 2), 1));
			d_write.put(b, off, n);
			off += n;
			len -= n;
		}
	}

	@Override public void writeBooleans(boolean... v) { for (boolean x : v) writeBoolean(x); }
	@Override public void writeInts(int... v)         { for (int x : v) writeInt(x); }
	@Override public void writeFloats(float... v)     { for (float x : v) writeFloat(x); }
	@Override public void writeDoubles(double... v)   { for (double x : v) writeDouble(x); }

	@Override
	public void writeObjects(Object... objs) {
		for (Object o : objs) writeObject(o);
	}

	@Override
	public void writeObject(Object o) {
		// The checks run in order, so an enum that is also Keyable is written as ENUM.
		if (o == null) writeByte(TAG_NULL);
		else if (o instanceof Boolean)   { writeByte(TAG_BOOLEAN); writeBoolean((Boolean) o); }
		else if (o instanceof Byte)      { writeByte(TAG_BYTE); writeByte((Byte) o); }
		else if (o instanceof Short)     { writeByte(TAG_SHORT); writeShort((Short) o); }
		else if (o instanceof Character) { writeByte(TAG_CHAR); writeChar((Character) o); }
		else if (o instanceof Integer)   { writeByte(TAG_INT); writeInt((Integer) o); }
		else if (o instanceof Long)      { writeByte(TAG_LONG); writeLong((Long) o); }
		else if (o instanceof Float)     { writeByte(TAG_FLOAT); writeFloat((Float) o); }
		else if (o instanceof Double)    { writeByte(TAG_DOUBLE); writeDouble((Double) o); }
		else if (o instanceof String)    { writeByte(TAG_STRING); writeString((String) o); }
		else if (o instanceof Enum)      { writeByte(TAG_ENUM); writeInt(((Enum<?>) o).ordinal()); }
		else if (o instanceof Keyable) {
			writeByte(TAG_OBJECT);
			writeInt(((Keyable) o).getKey());
			// The object is held until its command is sent, so collection cannot delete its native
			// peer while its key is still waiting in the buffer.
			d_commandRefs.add(o);
		}
		else if (o.getClass().isArray()) {
			final int n = java.lang.reflect.Array.getLength(o);
			writeByte(TAG_ARRAY);
			writeInt(n);
			// Elements are boxed and tagged one by one, recursing into nested arrays. For example,
			// int[]{1, 2} becomes TAG_ARRAY, the count 2, then TAG_INT 1 and TAG_INT 2, 15 bytes
			// in all.
			for (int i = 0; i < n; ++i) writeObject(java.lang.reflect.Array.get(o, i));
		}
		else {
			final BiConsumer<INativeStream, Object> w = findWriter(o.getClass());
			// The lookup comes before any tag, so a missing writer writes nothing for this object.
			if (w == null) throw new IllegalArgumentException("no native writer for " + o.getClass().getName());
			writeByte(TAG_TYPE);
			// The class name lets the reader pick its registered reader; the writer then writes
			// the object's fields in its own way.
			writeString(o.getClass().getName());
			w.accept(this, o);
		}
	}

	private static BiConsumer<INativeStream, Object> findWriter(Class<?> c) {
		// Superclasses are searched but interfaces are not, and the nearest registered class wins.
		for (; c != null; c = c.getSuperclass()) {
			final BiConsumer<INativeStream, Object> w = s_writers.get(c);
			if (w != null) return w;
		}
		return null;
	}

	// ---- reads (of the replies of the last dispatch)

	@Override public byte readByte()       { return d_read.get(); }
	/**
	 * Reads consume the replies of the last dispatch in order, and reading past what dispatch
	 * wrote throws BufferUnderflowException.
	 */
	@Override public boolean readBoolean() { return d_read.get() != 0; }
	@Override public short readShort()     { return d_read.getShort(); }
	@Override public char readChar()       { return d_read.getChar(); }
	@Override public int readInt()         { return d_read.getInt(); }
	@Override public long readLong()       { return d_read.getLong(); }
	@Override public float readFloat()     { return d_read.getFloat(); }
	@Override public double readDouble()   { return d_read.getDouble(); }

	@Override
	public String readString() {
		// This mirrors writeString: an int length, then that many UTF-8 bytes.
		final byte[] b = new byte[readInt()];
		readBytes(b, 0, b.length);
		return new String(b, StandardCharsets.UTF_8);
	}

	@Override
	public void readBytes(byte[] b, int off, int len) {
		d_read.get(b, off, len);
	}

	@Override
	public double[] readDoubles(int n) {
		final double[] v = new double[n];
		for (int i = 0; i < n; ++i) v[i] = readDouble();
		return v;
	}

	/** An array of n values of arrayType's component type. */
	@SuppressWarnings("unchecked")
	public <T> T readArray(Class<T> arrayType, int n) {
		// Elements are read raw, with no tags, through read(c), and the count comes from the
		// caller rather than from the stream.
		final Class<?> c = arrayType.getComponentType();
		final Object a = java.lang.reflect.Array.newInstance(c, n);
		for (int i = 0; i < n; ++i) java.lang.reflect.Array.set(a, i, read(c));
		return (T) a;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T read(Class<T> type) {
		// A registered reader takes precedence, even for built-in types such as String or Integer.
		final Function<INativeStream, ?> r = s_readers.get(type);
		if (r != null) return (T) r.apply(this);
		if (type == Boolean.class || type == boolean.class)   return (T) Boolean.valueOf(readBoolean());
		if (type == Byte.class || type == byte.class)      return (T) Byte.valueOf(readByte());
		if (type == Short.class || type == short.class)     return (T) Short.valueOf(readShort());
		if (type == Character.class || type == char.class) return (T) Character.valueOf(readChar());
		if (type == Integer.class || type == int.class)   return (T) Integer.valueOf(readInt());
		if (type == Long.class || type == long.class)      return (T) Long.valueOf(readLong());
		if (type == Float.class || type == float.class)     return (T) Float.valueOf(readFloat());
		if (type == Double.class || type == double.class)    return (T) Double.valueOf(readDouble());
		if (type == String.class)    return (T) readString();
		// The ordinal indexes the enum's constants, so a value out of range throws
		// ArrayIndexOutOfBoundsException.
		if (type.isEnum())           return type.getEnumConstants()[readInt()];
		// Interfaces and native object types are read as a reference through read(), which
		// subclasses supply.
		if (type.isInterface() || INativeObject.class.isAssignableFrom(type)) return (T) read();
		throw new IllegalArgumentException("no native reader for " + type.getName());
	}
}
