package melvotra.io.streamsrc;

import java.nio.ByteBuffer;

/**
 * A stream source whose data is held in memory.
 */
public interface ILocalStreamSrc extends IStreamSrc {

	/** @return A buffer over the data, positioned at its start. */
	public ByteBuffer getLocalData();
}
