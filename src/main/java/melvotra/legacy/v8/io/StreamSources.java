/*
 * Groups legacy serializable stream-source forms, each of which reads its own fields and then
 * resolves to a current IStreamSrc. File references are reopened through their stored file system,
 * and decryption wrappers are rebuilt around their base source. In-memory byte arrays and buffers
 * are wrapped directly. The buffer form needs its own readObject because its buffer field is
 * transient and must be rebuilt from the raw stream bytes.
 */
package melvotra.legacy.v8.io;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import melvotra.io.IFileSystem;
import melvotra.io.IOUtil;
import melvotra.io.streamsrc.ByteArrayStreamSrc;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.DecryptStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;
import melvotra.util.theUtil;

public class StreamSources
{
  public static class FileSrc implements Serializable
  {
    private static final long serialVersionUID = 0;
    private String filename;
    private IFileSystem fileSystem;

    public Object readResolve()
    {
      // The stream carries only the name and the file system, and the source is looked up again
      // through that file system.
      return fileSystem.getStreamSrc(filename, 3);
    }
  }

  public static class DecryptSrc implements Serializable
  {
    private static final long serialVersionUID = 0;
    private IStreamSrc baseSrc;

    public Object readResolve() throws ObjectStreamException
    {
      // When baseSrc is itself a DecryptSrc it is returned unchanged instead of being wrapped a
      // second time.
      if (baseSrc instanceof DecryptSrc)
        return baseSrc;
      else
        return new DecryptStreamSrc(baseSrc);
    }
  }

  public static class ByteBufferSrc implements Serializable
  {
    private static final long serialVersionUID = 0;
    private transient ByteBuffer buffer;

    private void readObject(ObjectInputStream stream) throws IOException,
        ClassNotFoundException
    {
      // leading int is skipped
      stream.readInt();
      // The header must be read in exactly this order: the skipped int, the direct-allocation
      // flag, the byte-order flag, then the data size.
      boolean allowDirect = stream.readBoolean();
      boolean littleEndian = stream.readBoolean();

      ByteOrder order = littleEndian ? ByteOrder.LITTLE_ENDIAN
          : ByteOrder.BIG_ENDIAN;
      int dataSize = stream.readInt();
      // Exactly dataSize bytes follow the header and are read into a buffer with the requested
      // allocation kind and byte order.
      ByteBuffer buffer = IOUtil.readByteBuffer(stream, dataSize, allowDirect,
          order);

      try
      {
        // The local buffer is stored into the field by reflection; any failure is rethrown as an
        // IOException so that deserialization stops.
        theUtil
            .assignFinalField(this, ByteBufferSrc.class, "buffer", buffer);
      }
      catch (Exception e)
      {
        throw new IOException(e);
      }
    }

    public Object readResolve() throws ObjectStreamException
    {
      return new ByteBufferStreamSrc(buffer);
    }
  }

  public static class ByteArraySrc implements Serializable
  {
    private static final long serialVersionUID = 0;
    private byte[] data;
    private int offset;
    private int length;

    public Object readResolve() throws ObjectStreamException
    {
      // The array is passed along with its offset and length; no bounds are checked here.
      return new ByteArrayStreamSrc(data, offset, length);
    }
  }
}
