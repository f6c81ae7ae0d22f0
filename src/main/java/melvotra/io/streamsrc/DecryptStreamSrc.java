/*
 * Wraps another stream source and decrypts its contents when they carry an encryption header. The
 * header is read by opening the base and is cached until the base's modification time changes.
 * getSize and open use that header to choose between the decrypted view and the raw base. Flag bit
 * 1 bypasses decryption in both.
 */
package melvotra.io.streamsrc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import melvotra.io.DecryptInputStream;
import melvotra.io.DecryptInputStream.Header;
import melvotra.io.TeciEncrypt.Type;
import melvotra.io.TeciLogging;

public class DecryptStreamSrc implements Serializable, IFilterStreamSrc {
	private static final long serialVersionUID = 0L;


	public final IStreamSrc baseSrc;
	/**
	 * Holds the base modification time seen when the cached header was read. The initial -1,
	 * together with the null header, forces the first lookup.
	 */
	private transient long d_headerRetrievalTime = -1;
	private transient Header d_encryptHeader;

	public DecryptStreamSrc(final IStreamSrc baseSrc) {
		this.baseSrc = baseSrc;
		this.d_encryptHeader = null;
	}

	@Override
	public IStreamSrc getBaseSource() {
		return this.baseSrc;
	}


	@Override
	public long getSize(int flags) throws IOException {
		// bit 1 set: report the raw size of the base source
		if ((flags & 1) == 0) {
			// Passes flags 0 so the header is read from the base's normal view, whatever the
			// caller asked for.
			Header ench = this.getEncryptionHeader(0);
			if (ench.type.encrypted)
				return ench.dataLen;
		}
		return this.baseSrc.getSize(flags);
	}

	@Override
	public InputStream open(int flags) throws IOException {
		// bit 1 set: open the base source without decryption
		if ((flags & 1) == 1)
			return this.baseSrc.open(flags);

		Header ench = this.getEncryptionHeader(flags);
		InputStream in = this.baseSrc.open(flags);
		if (ench.type.encrypted) {
			// The decryptor always receives a stream that supports mark, as getEncryptionHeader
			// also arranges.
			if (!in.markSupported())
				in = new BufferedInputStream(in);
			in = new DecryptInputStream(in);
		}
		return in;
	}

	public Header getEncryptionHeader(int flags) {
		long srcModTime = this.baseSrc.getModTime();
		// For example, a byte-array base always reports mod time 0, so its header is read once and
		// then reused.
		if (this.d_encryptHeader == null || srcModTime != this.d_headerRetrievalTime) {
			// If opening or parsing fails, this unencrypted default with length 0 is cached.
			// Callers then get the raw base.
			Header result = new Header(Type.UNENCRYPTED, 0L);
			InputStream in = null;
			try {
				in = this.baseSrc.open(flags);
				if (!in.markSupported())
					in = new BufferedInputStream(in);
				result = DecryptInputStream.getEncryptionHeader(in);
			} catch (IOException e) {
				TeciLogging.logUnhandledException(e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						TeciLogging.logUnhandledException(e);
					}
				}
			}
			this.d_encryptHeader = result;
			this.d_headerRetrievalTime = srcModTime;
		}
		return this.d_encryptHeader;
	}

	@Override
	public long getModTime() {
		return baseSrc.getModTime();
	}

	@Override
	public boolean isLocal() {
		return baseSrc.isLocal();
	}

	@Override
	public IStreamSrc refilter(IStreamSrc newBase) {
		// Re-filters the base first, then wraps the result again, so decryption stays on top of
		// the new chain.
		return new DecryptStreamSrc(this.baseSrc.refilter(newBase));
	}

}
