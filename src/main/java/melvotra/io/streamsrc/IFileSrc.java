/*
 * A stream source named by a filename within a file system, which also reports whether opened
 * streams are buffered.
 */
package melvotra.io.streamsrc;

import melvotra.io.IFileSystem;

/**
 * A stream source that is a file of a file system.
 */
public interface IFileSrc extends IStreamSrc {

	public String getFilename();

	public IFileSystem getFileSystem();

	/** @return True iff the streams opened are buffered. */
	public boolean isBuffered();
}
