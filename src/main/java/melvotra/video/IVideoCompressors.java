/*
 * Supplies the list of compressors for a given purpose; recording is the only purpose so far.
 */
package melvotra.video;

import java.util.List;

/**
 * Lists the video compressors available for a purpose.
 */
public interface IVideoCompressors {
	/** What the video is compressed for. */
	enum Type {
		/** writing a video file */
		RECORD
	}

	List<IVideoCompressor> getCompressors(Type type);
}
