package melvotra.io.streamsrc;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of a byte stream that can be opened again and again, such as a file or a buffer.
 * Flags select variants of a source (e.g. bit 1 of a decrypting source: the raw data).
 */
public interface IStreamSrc {

	/** @return A new stream over the data; the caller closes it. */
	public InputStream open(int flags) throws IOException;

	/** @return The number of bytes {@link #open} gives. */
	public long getSize(int flags) throws IOException;

	/** @return The time of the last change of the data, or 0 if it never changes. */
	public long getModTime();

	/** @return True iff the data is held in memory. */
	public boolean isLocal();

	/** @return This source with the same filters applied over {@code newBase} instead of its own base data. */
	public IStreamSrc refilter(IStreamSrc newBase);
}
