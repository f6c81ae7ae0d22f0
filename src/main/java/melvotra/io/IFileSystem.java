/*
 * Names files by string and opens them as streams, reports their size and modification time, gives
 * reusable stream sources for them, and copies a file's bytes into a given output stream.
 */
package melvotra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import melvotra.io.streamsrc.IStreamSrc;

/**
 * A system of named files.
 */
public interface IFileSystem {

	public InputStream open(String filename, boolean buffered) throws IOException;

	public long getSize(String filename);

	/**
	 * @param options Bit 1: decrypt the file's data; bit 2: buffer the streams.
	 */
	public IStreamSrc getStreamSrc(String filename, int options);

	public long getModTime(String filename);

	/** Writes the file's data to {@code out}. */
	public void transferData(String filename, boolean buffered, OutputStream out) throws IOException;
}
