/*
 * Reads legacy serialized images and resolves them to the current image type. In streams before
 * VERSION_0003, extra data follows the default fields: a bare file reference, raw padded pixel
 * rows that are converted and compressed, or a buffer read as it is. The resulting source replaces
 * d_source, and the version is raised to current. readResolve then loads the current image from
 * the file name and that source.
 */
package melvotra.legacy.v9.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.FileSystem;
import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

public class Image implements Serializable
{
  enum Version
  {
    VERSION_0000,
    VERSION_0001,
    VERSION_0002,
    VERSION_0003;

    static public Version curr()
    {
      // The current version is always the last constant, so appending a constant changes what new
      // objects record.
      return Version.values()[Version.values().length - 1];
    }
  }

  static final long serialVersionUID = 1L;

  /**
   * This initializer does not run during deserialization, so a stream that lacks the field leaves
   * it null.
   */
  private Integer d_version = Version.curr().ordinal();
  private int d_width;
  private int d_height;
  private String d_filename;
  private IStreamSrc d_source;

  private void readObject(ObjectInputStream stream) throws IOException,
      ClassNotFoundException
  {
    stream.defaultReadObject();
    IStreamSrc src;

    // A null version is treated as VERSION_0001.
    int version = d_version == null ? Version.VERSION_0001.ordinal()
        : d_version.intValue();
    // From VERSION_0003 on, d_source arrives through defaultReadObject and nothing extra is read.
    if (version < Version.VERSION_0003.ordinal())
    {
      // A leading boolean tells whether pixel data is embedded after it.
      if (!stream.readBoolean())
      {
        // no embedded data, just reference file
        src = FileSystem.INSTANCE.getStreamSrc(d_filename, 3);
      }
      else
      {
        int size = stream.readInt();
        if (size < 0)
          throw new InvalidObjectException("negative data size: " + size);
        // VERSION_0000 and VERSION_0001 hold raw pixel rows, while VERSION_0002 holds buffer bytes
        // read in native order.
        if (version < Version.VERSION_0002.ordinal())
        {
          byte[] data = readBytes(stream, size);

          // rows of the legacy raw image are padded to 4 bytes
          int byteAlign = d_width * 3;
          // Rounds the row length up to a multiple of four: width 5 gives 15 bytes, and
          // ((15>>2)+1)<<2 is 16.
          if (byteAlign % 4 != 0)
            byteAlign = ((byteAlign >> 2) + 1) << 2;

          // Within each 3-byte pixel, red is read from the third byte, green from the second and
          // blue from the first.
          int offset1 = 2;
          int offset2 = 1;
          int offset3 = 0;

          src = createSrcFromLegacy(d_filename, data, d_width, d_height,
              byteAlign, offset1, offset2, offset3);
        }
        else
        {
          ByteBuffer buffer = IOUtil.readByteBuffer(stream, size, true,
              ByteOrder.nativeOrder());
          src = new ByteBufferStreamSrc(buffer);
        }
      }
      d_source = src;
    }

    // The current version is recorded whatever version was read.
    d_version = Version.curr().ordinal();
  }

  private static byte[] readBytes(ObjectInputStream stream, int size)
      throws IOException
  {
    // Bytes are read in chunks of up to 8192 and the output grows as they arrive, so a large
    // declared size does not allocate its full array before the data is there; a stream that ends
    // early fails in readFully.
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
    byte[] chunk = new byte[8192];
    int remaining = size;
    while (remaining > 0)
    {
      int n = Math.min(remaining, chunk.length);
      stream.readFully(chunk, 0, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  /**
   * Converts bottom-up raw pixel rows into a compressed image source.
   */
  private static IStreamSrc createSrcFromLegacy(String filename, byte[] data,
      int width, int height, int byteAlign, int offset1, int offset2,
      int offset3) throws IOException
  {
    // The long casts keep width*3 and byteAlign*height from overflowing int, so oversized
    // dimensions are rejected instead of wrapping negative and passing.
    if (width <= 0 || height <= 0 || byteAlign < (long) width * 3
        || (long) byteAlign * height > data.length)
      throw new InvalidObjectException("invalid image dimensions: " + width
          + "x" + height);
    BufferedImage image = new BufferedImage(width, height,
        BufferedImage.TYPE_3BYTE_BGR);
    int curr = 0;
    for (int j = 0; j < height; j++, curr += byteAlign)
    {
      // Rows are stored bottom-up: with height 4, the first row in data (j 0) is written to image
      // row 3.
      int trueRow = height - j - 1;
      for (int i = 0; i < width; i++)
      {
        int pixel = curr + i * 3;
        // Alpha is forced opaque because the raw data holds only three channels.
        int a = 0xFF;
        int r = data[pixel + offset1] & 0xFF;
        int g = data[pixel + offset2] & 0xFF;
        int b = data[pixel + offset3] & 0xFF;
        image.setRGB(i, trueRow, (a << 24) | (r << 16) | (g << 8)
            | (b << 0));
      }
    }

    // The rebuilt image is kept only in compressed form, copied into a direct native-order buffer
    // obtained from allocate.
    byte[] compressedData = melvotra.image.Image.compress(image);
    ByteBuffer buffer = allocate(compressedData.length);
    buffer.put(compressedData);
    return new ByteBufferStreamSrc(buffer);
  }

  /**
   * Allocates a direct buffer in native order, or returns null for a size of
   * zero or one too large for an int.
   */
  public static ByteBuffer allocate(long size)
  {
    if (size != 0L && size <= Integer.MAX_VALUE)
    {
      ByteBuffer buffer = ByteBuffer.allocateDirect((int) size);
      buffer.order(ByteOrder.nativeOrder());
      return buffer;
    }
    return null;
  }

  public Object readResolve() throws ObjectStreamException
  {
    // The current type is loaded from the file name together with the source that readObject set
    // or that defaultReadObject restored.
    return melvotra.image.Image.loadUnchecked(d_filename, d_source);
  }

}
