/*
 * Serves the contents of a ByteBuffer as a local stream source and makes that buffer serializable.
 * The buffer field is transient, so writeObject records its layout and contents itself. readObject
 * rebuilds a buffer with the same direct flag, byte order and limit, then puts it back into the
 * final field through reflection. The read paths all go through the same buffer.
 */
package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.ByteBufferInputStream;
import melvotra.io.IOUtil;
import melvotra.util.theUtil;

public class ByteBufferStreamSrc implements Serializable, ILocalStreamSrc {
	private static final long serialVersionUID = 0L;


	public final transient ByteBuffer buffer;

	public ByteBufferStreamSrc(final ByteBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * Writes a version ordinal, a direct flag, a little-endian flag and the limit, then the
	 * contents. readObject must read these fields in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(Version.curr().ordinal());
		out.writeBoolean(buffer.isDirect());
		out.writeBoolean(buffer.order() == ByteOrder.LITTLE_ENDIAN);
		out.writeInt(buffer.limit());
		IOUtil.write(out, buffer);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// The version ordinal is read and discarded, because only one version constant exists.
		in.readInt();
		boolean direct = in.readBoolean();
		ByteOrder byteOrder = in.readBoolean() ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN;
		int limit = in.readInt();
		ByteBuffer sbb = IOUtil.readByteBuffer(in, limit, direct, byteOrder);
		try {
			// Serialization does not restore transient fields, and this one is final, so it can
			// only be set through reflection.
			theUtil.assignFinalField(this, ByteBufferStreamSrc.class, "buffer", sbb);
		} catch (Exception e) {
			// Any reflection failure becomes an IOException, so deserialization fails rather than
			// leaving buffer unset.
			throw new IOException(e);
		}
	}

	@Override
	public ByteBuffer getLocalData() {
		// The duplicate shares content but has its own position and limit, so callers cannot move
		// this buffer's markers.
		return this.buffer.duplicate();
	}

	@Override
	public InputStream open(int flags) {
		return new ByteBufferInputStream(this.buffer);
	}

	@Override
	public long getSize(int flags) {
		return this.buffer.capacity();
	}

	@Override
	public long getModTime() {
		return 0L;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	public void transferData(OutputStream out) throws IOException {
		IOUtil.write(out, buffer);
	}

	@Override
	public IStreamSrc refilter(IStreamSrc newBase) {
		return newBase;
	}

	static enum Version {
		VERSION_0000,

		;

		public static Version curr() {
			// The last constant counts as current, so adding a constant makes it the version that
			// is written.
			return Version.values()[Version.values().length-1];
		}
	}
}
