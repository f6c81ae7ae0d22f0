/*
 * Wraps an image and gives it value equality based on its dimensions and the full bytes read from
 * its source. The hash is computed once from those bytes and cached. equals compares sizes and the
 * cached hashes cheaply before reading and comparing both images' data.
 */
package melvotra.image;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

import melvotra.io.streamsrc.IStreamSrc;

/**
 * An image that is equal to any image of the same size and the same data, so that images read
 * from different places can be found equal, e.g. as keys of a map.
 */
public class HashableImage implements Serializable, IImage {
	static final long serialVersionUID = 1L;

	private final IImage d_image;
	/**
	 * The hash fields are transient, so after deserialization d_hashed is false and the hash is
	 * read again.
	 */
	private transient int d_hash;
	private transient boolean d_hashed;

	public HashableImage(IImage image) {
		// A wrapped HashableImage is unwrapped, so the data is read through the base image.
		d_image = image instanceof HashableImage ? ((HashableImage) image).d_image : image;
	}

	@Override public String getFilename() { return d_image.getFilename(); }
	@Override public int getHeight() { return d_image.getHeight(); }
	@Override public int getWidth() { return d_image.getWidth(); }
	@Override public boolean hasTransparency() { return d_image.hasTransparency(); }
	@Override public int getBitsPerPixel() { return d_image.getBitsPerPixel(); }
	@Override public IStreamSrc getSource() { return d_image.getSource(); }

	@Override
	public HashableImage makeHashable() {
		return this;
	}

	/** @return The image's data, or null if it cannot be read. */
	private static byte[] readData(IImage image) {
		// The whole stream is read into memory on each call, for hashing and for every equals.
		try (InputStream in = image.getSource().open(0)) {
			return in.readAllBytes();
		} catch (IOException e) {
			// An unreadable image gives null, which hashCode turns into 0 and equals treats as not
			// equal.
			return null;
		}
	}

	@Override
	public synchronized int hashCode() {
		if (!d_hashed) {
			// The data is read once under the lock. Arrays.hashCode(null) is 0, so unreadable
			// images all hash to 0.
			d_hash = Arrays.hashCode(readData(d_image));
			d_hashed = true;
		}
		return d_hash;
	}

	/** Equal to an image of the same size whose data can be read and is the same. */
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		if (!(obj instanceof IImage))
			return false;
		IImage other = (IImage) obj;
		// Comparing sizes first avoids reading data for images that cannot match.
		if (other.getWidth() != getWidth() || other.getHeight() != getHeight())
			return false;
		// Only a HashableImage has a content hash, so only then can a hash mismatch reject without
		// reading.
		if (other instanceof HashableImage && other.hashCode() != hashCode())
			return false;
		byte[] data = readData(d_image);
		// The bytes are compared only when this image's data could be read. If either side cannot
		// be read, they are unequal.
		return data != null && Arrays.equals(data, readData(other));
	}
}
