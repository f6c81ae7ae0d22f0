/*
 * Loads images through a file system's stream source with a given share mode. It retries
 * immediately on IOException up to a set count, then logs the failure and returns null.
 */
package melvotra.image;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import melvotra.io.IFileSystem;

/**
 * Creates images from the files of a file system, trying again when a file cannot be read (it
 * may be being written).
 */
public class FileImageCreator implements IImageCreator {
	private static final Logger LOGGER = Logger.getLogger(FileImageCreator.class.getName());

	private final IFileSystem d_fs;
	private final int d_maxRetries;
	private final int d_shareMode;

	/**
	 * @param shareMode The options of {@link IFileSystem#getStreamSrc}.
	 */
	public FileImageCreator(IFileSystem fs, int maxRetries, int shareMode) {
		d_fs = fs;
		d_maxRetries = maxRetries;
		d_shareMode = shareMode;
	}

	@Override
	public IImage create(String filename) {
		// Attempt 0 is the first read, so a maxRetries of 2 allows up to three reads.
		for (int attempt = 0; ; attempt++) {
			try {
				return Image.load(filename, d_fs.getStreamSrc(filename, d_shareMode));
			} catch (IOException e) {
				// After the last allowed attempt the failure is logged and null is returned.
				// Exceptions other than IOException are not caught here.
				if (attempt >= d_maxRetries) {
					LOGGER.log(Level.WARNING, "Cannot read image " + filename, e);
					return null;
				}
			}
		}
	}
}
