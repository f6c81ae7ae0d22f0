/*
 * Describes an image whose size and pixel format are known up front, and nearly every default
 * method works through getSource(). The image counts as cached when that source is local, and
 * validity is tested by opening and closing a stream. Caching reads the whole source into a buffer
 * and returns a new Image built over it. Decoding goes through ImageIO, while saving copies the
 * source bytes as they are.
 */
package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.Intl;
import melvotra.io.IOUtil;
import melvotra.io.TeciLogging;
import melvotra.io.streamsrc.ByteBufferStreamSrc;
import melvotra.io.streamsrc.IStreamSrc;

public interface IImage
{
    String getFilename();
    int getHeight();
    int getWidth();
    boolean hasTransparency();
    int getBitsPerPixel();

    default boolean isCached()
    {
        return getSource().isLocal();
    }

    default boolean isValid()
    {
        // A local source is taken as readable without opening it.
        if (isCached()) return true;
        InputStream st = null;
        try
        {
            // Only whether open(0) succeeds counts; no bytes are read or checked.
            st = getSource().open(0);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
        finally
        {
            if (st != null)
            {
                try { st.close(); } catch (IOException e) { TeciLogging.logUnhandledException(e); }
            }
        }
    }

    default IImage cacheImage()
    {
        // An already-local image is returned as is, so repeat calls cost nothing.
        if (isCached()) return this;
        try
        {
            ByteBuffer data = IOUtil.loadData(getSource(), 1,
                    true, ByteOrder.nativeOrder()).v1;
            IStreamSrc s = getSource().refilter(new ByteBufferStreamSrc(data));
            // loadUnchecked parses the header from the buffered copy; a failed parse gives zero
            // sizes rather than an exception.
            return Image.loadUnchecked(getFilename(), s);
        }
        catch (IOException e)
        {
            // On a read failure the uncached receiver comes back, so isCached() on the result
            // tells success from failure.
            return this;
        }
    }

    default BufferedImage toBufferedImage() throws Exception
    {
        try (InputStream st = getSource().open(0))
        {
            BufferedImage ret = ImageIO.read(st);
            // ImageIO.read gives null, not an exception, when no installed reader recognises the
            // data.
            if (ret == null)
            {
                final String filename = getFilename();
                String msg;
                if (filename != null && !filename.isEmpty())
                {
                    msg = String.format(Intl.intl("Image cannot be read: %s"), filename);
                }
                else
                {
                    msg = Intl.intl("Image cannot be read.");
                }
                throw new IOException(msg);
            }
            return ret;
        }
    }

    default boolean save(String filename, int mode)
    {
        FileOutputStream st = null;
        try
        {
            st = new FileOutputStream(filename);
            save(st, mode);
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (st != null)
            {
                try
                {
                    st.close();
                }
                catch (IOException e)
                {
                    TeciLogging.logUnhandledException(e);
                }
            }
        }
    }

    default void save(OutputStream st, int mode) throws IOException
    {
        IStreamSrc s = getSource();
        byte buf[] = new byte[8192];
        int nBytesRead;
        // Raw source bytes are copied without re-encoding, so the output keeps the source's
        // format; mode goes straight to open.
        InputStream stBuf = s.open(mode);
        try
        {
            while ((nBytesRead = stBuf.read(buf)) > 0)
            {
                st.write(buf, 0, nBytesRead);
            }
        }
        finally
        {
            if (stBuf != null)
            {
                stBuf.close();
            }
        }
    }

    default HashableImage makeHashable()
    {
        return new HashableImage(this);
    }

    IStreamSrc getSource();
}
