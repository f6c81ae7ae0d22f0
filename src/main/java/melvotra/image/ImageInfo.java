/*
 * Reads the width, height, bits per pixel and alpha of the first image in a stream from its header
 * alone. Callers set the input, call check, and use the getters only after check returned true;
 * until then they hold zeros or whatever an earlier check left.
 */
package melvotra.image;

import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the size and pixel format from the header of an image stream of any format that
 * {@link ImageIO} knows, without decoding the pixels.
 */
public class ImageInfo {

	private InputStream d_in;
	private int d_width;
	private int d_height;
	private int d_bpp;
	private boolean d_transparency;

	public void setInput(InputStream in) {
		d_in = in;
	}

	/**
	 * Reads the header of the input.
	 * @return True iff the input is an image of a known format.
	 */
	public boolean check() throws IOException {
		ImageInputStream iis = ImageIO.createImageInputStream(d_in);
		if (iis == null)
			return false;
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (!readers.hasNext())
				return false;
			ImageReader reader = readers.next();
			try {
				// Seek-forward-only and ignoring metadata let the reader pass over the stream
				// once, without caching it or parsing metadata; index 0 below means only the first
				// image is looked at.
				reader.setInput(iis, true, true);
				d_width = reader.getWidth(0);
				d_height = reader.getHeight(0);
				ImageTypeSpecifier type = reader.getRawImageType(0);
				// Some readers report no raw type, so the first entry of getImageTypes is taken as
				// the pixel format instead.
				if (type == null)
					type = reader.getImageTypes(0).next();
				ColorModel cm = type.getColorModel();
				// The pixel size sums the bits of all components, so 8-bit RGBA gives 32 and 8-bit
				// RGB gives 24.
				d_bpp = cm.getPixelSize();
				d_transparency = cm.hasAlpha();
				return true;
			} finally {
				reader.dispose();
			}
		} finally {
			// Disposal and closing sit in finally blocks, so they run on every path, including the
			// false return when no reader matches.
			iis.close();
		}
	}

	public int getWidth() { return d_width; }

	public int getHeight() { return d_height; }

	public int getBitsPerPixel() { return d_bpp; }

	public boolean hasTransparency() { return d_transparency; }
}
