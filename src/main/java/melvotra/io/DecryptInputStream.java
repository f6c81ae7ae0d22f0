/*
 * Reads a stream that may begin with a tag, a type index and a payload length, and returns the
 * payload either as read or decoded block by block. The constructor consumes any header. read and
 * skip then keep a payload position in a DecryptData record and call decrypt to load and decode
 * the block that holds it. mark and reset snapshot that record together with the source stream, so
 * both rewind as one. The static probes read the header and rewind, leaving the stream where it
 * was.
 */
package melvotra.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import melvotra.Intl;

public class DecryptInputStream extends InputStream implements Closeable {
	
	/**
	 * Always supports mark, because readHeader must be able to rewind it.
	 */
	private final InputStream d_stream;
	private final TeciEncrypt.Type d_type;
	/**
	 * Payload length from the header, or 0 when no tag was found; reads stop once readPos reaches
	 * it.
	 */
	private final long d_dataLen;
	
	private DecryptData d_data;
	/**
	 * Snapshot taken by mark, or null until mark is first called.
	 */
	private DecryptData d_markedData;
	
	/**
	 * Returns false rather than throwing when the stream cannot be rewound or the header is cut
	 * short.
	 */
	public static boolean isEncryped(InputStream in) {
		if (!in.markSupported()) {
			return false;
		}
		try {
			return readHeader(in, true).type.encrypted;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static Header getEncryptionHeader(InputStream in) {
		if (!in.markSupported()) {
			return null;
		}
		try {
			return readHeader(in, true);
		} catch (IOException e) {
			return null;
		}
	}
	
	public DecryptInputStream(InputStream in) throws IOException {
		// Buffering adds mark support, so a tagless stream can be rewound to its first byte. With
		// reset false, a found header stays consumed and the stream then starts at the payload.
		d_stream = !in.markSupported() ? new BufferedInputStream(in) : in;
		Header header = readHeader(d_stream, false);
		d_type = (header != null ? header.type : TeciEncrypt.Type.UNENCRYPTED);
		d_dataLen = (header != null ? header.dataLen : 0);
		int dataSize;
		// The buffer size is the block size: SIMPLE decodes 4 bytes at a time, and the other types
		// decode nothing.
		switch (d_type) {
			case SIMPLE:
				dataSize = 4;
				break;
			case UNENCRYPTED:
			default:
				dataSize = 0;
		}
		d_data = new DecryptData(dataSize);
		d_markedData = null;
	}
	
	public void close() throws IOException {
		d_stream.close();
	}
	
	public TeciEncrypt.Type getType() { return d_type; }
	
	public boolean markSupported() {
		return d_stream.markSupported();
	}
	
	public synchronized void mark(int readlimit) {
		// Cloned so that later reads, which refill the buffer, leave the snapshot intact.
		d_markedData = d_data.clone();
		d_stream.mark(readlimit);
	}
	
	public synchronized void reset() throws IOException {
		if (d_markedData == null) {
			throw new IOException(Intl.intl("DecryptInputStream.reset() was called when stream was not previously marked."));
		}
		// Cloned again so the same mark can be reset to more than once.
		d_data = d_markedData.clone();
		d_stream.reset();
	}
	
	public int available() throws IOException {
		return Math.min((int)Math.min(Integer.MAX_VALUE, d_dataLen - d_data.readPos), d_stream.available());
	}
	
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		
		if (!d_type.encrypted) {
			return d_stream.skip(n);
		}
		
		// Caps the skip at the end of the payload, so n is also the value returned.
		if (d_data.readPos + n > d_dataLen) {
			n = d_dataLen - d_data.readPos;
		}
		
		// we can only skip the source stream by the data buffer's length unless we read the whole stream
		long extra = (d_data.readPos + n) % d_data.buffer.length;
		// The source stands past any block already decoded. Example with 4-byte blocks, readPos 0,
		// nothing decoded, n 10: extra is 2, srcPos 0, toSkip 8. The source skips 8, block 8 to 12
		// is decoded, and readPos ends at 10.
		long srcPos = Math.max(d_data.readPos, d_data.decryptEnd);
		long toSkip = d_data.readPos + n - extra - srcPos;
		// Example: readPos 5, block 4 to 8, n 1 gives extra 2, srcPos 8 and toSkip -4, so only
		// readPos moves.
		if (toSkip < 0) {
			// target lies within the block that is already decrypted
			d_data.readPos += n;
			return n;
		}
		long skipped = d_stream.skip(toSkip);
		// readPos is set before the check so it matches the source even when the skip falls short.
		d_data.readPos = srcPos + skipped;
		if (skipped < toSkip) {
			throw new IOException(Intl.intl("Stream could not be skipped by expected amount."));
		}
		
		if (extra > 0) {
			assert(d_data.readPos < d_dataLen);
			// Decoding pulls the whole block from the source, so the source ends aligned to the
			// next block while readPos lands inside this one.
			decrypt();
			d_data.readPos += extra;
		}
		return n;
	}

	public int read() throws IOException {
		byte[] buffer = new byte[1];
		if (read(buffer) < 0) {
			return -1;
		}
		return buffer[0] & 0xFF;
	}

	public int read(byte b[], int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (d_type == TeciEncrypt.Type.UNENCRYPTED) {
			return d_stream.read(b, off, len);
		}
		int totalLen = (int)Math.min(d_dataLen - d_data.readPos, len);
		if (totalLen == 0) {
			return -1;
		}
		
		int leftoverLen = totalLen;
		// Each pass copies up to the end of the decoded block. Example: readPos 2, block 0 to 4,
		// len 5: the first pass copies 2 bytes, then block 4 to 8 is decoded and 3 more bytes are
		// copied.
		while (leftoverLen > 0) {
			decrypt();
			int curLen = Math.min(leftoverLen, (int)(d_data.decryptEnd - d_data.readPos));
			int curStart = (int)(d_data.readPos - d_data.decryptStart);
			System.arraycopy(d_data.buffer, curStart, b, off, curLen);
			d_data.readPos += curLen;
			leftoverLen -= curLen;
			off += curLen;
		}
		return totalLen;
	}
	
	protected void decrypt() throws IOException {
		// The block is read from wherever the source stands but is labelled with the start
		// computed from readPos, so the two must agree when this is called.
		if (d_data.readPos >= d_data.decryptStart && d_data.readPos < d_data.decryptEnd) {
			// already decrypted
			return;
		}
		// read new decryption block
		final long blockSize = d_data.buffer.length;
		final long blockStart = (d_data.readPos / blockSize) * blockSize;
		int got = 0;
		// Fills the whole block unless the source ends first; dataLen limits how many of its bytes
		// are handed out.
		while (got < d_data.buffer.length) {
			int r = d_stream.read(d_data.buffer, got, d_data.buffer.length - got);
			if (r < 0) {
				break;
			}
			got += r;
		}
		switch (d_type) {
			case SIMPLE: {
				int shift = TeciEncrypt.getSimpleShift();
				byte[] mask = TeciEncrypt.getSimpleMask();
				// Decodes in place: TeciEncrypt.eor with the mask, then rorInverted with the
				// shift. Other types leave the bytes as read.
				TeciEncrypt.eor(d_data.buffer, mask);
				TeciEncrypt.rorInverted(d_data.buffer, shift);
				break;
			}
		}
		d_data.decryptStart = blockStart;
		d_data.decryptEnd = d_data.decryptStart + d_data.buffer.length;
	}
	
	protected static Header readHeader(InputStream in, boolean reset) throws IOException {
		assert(in.markSupported());
		byte[] header = TeciEncrypt.getHeader();
		// The mark lets every outcome other than a found header rewind to the stream's first byte.
		in.mark(header.length + 4);
		try {
			byte[] read = new byte[header.length];
			if ((in.read(read) == header.length) && Arrays.equals(header, read)) {
				// Found tag; read type
				DataInputStream dataIn = new DataInputStream(in);
				int type = dataIn.readInt();
				// Only a type index below the count of Type values is accepted; any larger value
				// falls through to the tagless result.
				if (type < TeciEncrypt.Type.values().length) {
					// Found Type; read data length.
					final long dataLen = dataIn.readLong();
					if (reset) {
						in.reset();
					}
					return new Header(TeciEncrypt.Type.values()[type], dataLen);
				}
			}
		} catch (IOException e) {
			// If anything strange happens in the middle of the header then the stream is reset
			// before the exception is rethrown.
			in.reset();
			throw e;
		}
		// With no tag, or with a tag whose type is out of range, the stream rewinds and is
		// reported UNENCRYPTED with length 0.
		in.reset();
		return new Header(TeciEncrypt.Type.UNENCRYPTED, 0);
	}
	
	/**
	 * Key/key stream data that contains all the data about which bytes from a file we have read thus far.
	 *
	 */
	public static class DecryptData implements Cloneable {
		public byte[] buffer;
		/**
		 * Payload bytes consumed so far by read or skip.
		 */
		public long readPos;
		/**
		 * Payload range currently decoded in buffer. Both start at 0, so the first read triggers a
		 * decode.
		 */
		public long decryptStart;
		public long decryptEnd;
		
		public DecryptData(int bufferSize) {
			buffer = new byte[bufferSize];
			readPos = 0;
			decryptStart = decryptEnd = 0;
		}
		
		@Override
		public DecryptData clone() {
			try {
				DecryptData clone = (DecryptData)super.clone();
				// Copies the buffer, so the clone and the original do not share it.
				clone.buffer = Arrays.copyOf(buffer, buffer.length);
				return clone;
			} catch (Throwable e) {
				return null;
			}
		}
	}
	
	/**
	 * Stores the decryption type and data length.
	 *
	 */
	public static class Header {
		public final TeciEncrypt.Type type;
		public final long dataLen;
		
		public Header(TeciEncrypt.Type type, long dataLen) {
			this.type = type;
			this.dataLen = dataLen;
		}
	}
}
