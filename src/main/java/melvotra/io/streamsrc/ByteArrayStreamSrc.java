/*
 * Serves a fixed slice of a byte array as a local stream source. The data, offset and length given
 * at construction are used unchanged by the buffer view, the input stream and the direct write, so
 * all three expose the same bytes.
 */
package melvotra.io.streamsrc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

public class ByteArrayStreamSrc implements Serializable, ILocalStreamSrc {
	private static final long serialVersionUID = 0L;


	public final byte[] data;
	public final int offset;
	public final int length;

	public ByteArrayStreamSrc(byte[] data) {
		this(data, 0, data.length);
	}
	public ByteArrayStreamSrc(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public ByteBuffer getLocalData() {
		// The wrap shares the array rather than copying it, so writes through the buffer change
		// data. Position starts at offset and limit at offset + length.
		return ByteBuffer.wrap(data, offset, length);
	}

	@Override
	public InputStream open(int flags) {
		return new ByteArrayInputStream(data, offset, length);
	}
	@Override
	public long getSize(int flags) {
		return length;
	}
	@Override
	public long getModTime() {
		// A constant 0 means this source never reports a change.
		return 0L;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	public void transferData(OutputStream out) throws IOException {
		out.write(data, offset, length);
	}

	@Override
	public IStreamSrc refilter(IStreamSrc newBase) {
		// There is no base to re-filter, so the new base simply replaces this source.
		return newBase;
	}
}
