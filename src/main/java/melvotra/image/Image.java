/*
 * Holds an image's filename, its stream source and header facts (width, height, bits per pixel,
 * transparency), which ImageInfo reads once at load time. load passes on I/O failures while
 * loadUnchecked swallows them, and both yield all-zero facts for data that is not an image.
 * Serialization appends the current Version ordinal. Deserialization reloads the file at the
 * stored name and registers this instance with ImageManager when the two match.
 */
package melvotra.image;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import melvotra.io.FileSystem;
import melvotra.io.TeciLogging;
import melvotra.io.streamsrc.IStreamSrc;

public class Image implements Serializable, IImage
{
    static final long serialVersionUID = 1L;

    private final String d_filename;
    /**
     * All zero when the header could not be read or recognised.
     */
    private final IInfo d_iinfo;
    private final IStreamSrc d_source;

    protected Image(String filename, IStreamSrc source, IInfo iinfo)
    {
        d_filename = filename;

        d_iinfo = iinfo;
        d_source = source;
    }

    @Override
    public String getFilename() { return d_filename; }
    @Override
    public int getHeight() { return d_iinfo.height; }
    @Override
    public int getWidth() { return d_iinfo.width; }
    @Override
    public boolean hasTransparency() { return d_iinfo.hasTransparency; }
    @Override
    public int getBitsPerPixel() { return d_iinfo.bpp; }
    @Override
    public IStreamSrc getSource() { return d_source; }

    /**
     * Never throws on I/O failure: an unreadable source gives a 0x0 image with a bit depth of 0.
     */
    public static Image loadUnchecked(String filename, IStreamSrc source)
    {
        InputStream st = null;
        IInfo iinfo;

        try
        {
            iinfo = retrieveImageInfo(source);
        }
        catch (IOException e)
        {
            iinfo = new IInfo();
        }

        return new Image(filename, source, iinfo);
    }

    public static Image load(String filename, IStreamSrc source) throws IOException
    {
        IInfo iinfo = retrieveImageInfo(source);
        return new Image(filename, source, iinfo);
    }

    private static IInfo retrieveImageInfo(IStreamSrc source) throws IOException
    {
        InputStream st = null;
        try
        {
            st = source.open(0);
            ImageInfo iinfop = new ImageInfo();
            iinfop.setInput(st);
            boolean isImage = iinfop.check();
            // A source that opens but isn't an image yields zeroed info, not an error, so even
            // load() succeeds here.
            if (!isImage) return new IInfo();

            return new IInfo(
                    iinfop.getWidth(),
                    iinfop.getHeight(),
                    iinfop.getBitsPerPixel(),
                    iinfop.hasTransparency());
        }
        finally
        {
            if (st != null)
            {
                // A close failure is logged instead of thrown, so it cannot replace the result or
                // the original exception.
                try { st.close(); } catch (IOException e) { TeciLogging.logUnhandledException(e); }
            }
        }
    }

    public static byte[] compress(BufferedImage image) throws IOException
    {
        final CustomByteArrayOutputStream osImg = new CustomByteArrayOutputStream();
        ImageIO.write(image, "PNG", osImg);
        // toByteArray copies exactly the encoded bytes, leaving out the unused tail of the
        // stream's backing array.
        return osImg.toByteArray();
    }

    private void writeObject(ObjectOutputStream os) throws IOException
    {
        os.defaultWriteObject();
        // Written after the default fields; readObject must read this int at the same point.
        os.writeInt(Version.curr().ordinal());
    }

    private void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        is.defaultReadObject();
        // Consumes the version int written by writeObject so the stream stays aligned.
        int v = is.readInt();

        // If the original file still exists and matches this image, register this image in the cache.
        if (d_filename != null && new File(d_filename).exists())
        {
            final IStreamSrc src = FileSystem.INSTANCE.getStreamSrc(d_filename, 3);
            final Image img = loadUnchecked(d_filename, src);
            final HashableImage himg = new HashableImage(this);
            // Registration happens only when HashableImage equality holds against the fresh load;
            // registerImage keeps any entry already present under this name.
            if (himg.equals(img))
            {
                ImageManager.registerImage(d_filename, this);
            }
        }
    }

    /**
     * Allocate DIRECT buffer
     */
    public static ByteBuffer allocate(long length)
    {
        // allocateDirect takes an int, so 0 and anything above Integer.MAX_VALUE (e.g.
        // 3,000,000,000) give null; a negative length reaches allocateDirect and throws
        // IllegalArgumentException.
        if (length == 0 || length > Integer.MAX_VALUE) return null;
        final ByteBuffer ret = ByteBuffer.allocateDirect((int)length);
        // Direct buffers start big-endian; this switches them to the platform's order.
        ret.order(ByteOrder.nativeOrder());
        return ret;
    }

    /**
     * Immutable header facts; the no-argument form means unknown, with every field zero or false.
     */
    public static class IInfo implements Serializable
    {
        static final long serialVersionUID = 1L;

        public final int width;
        public final int height;
        public final int bpp;
        public final boolean hasTransparency;

        public IInfo()
        {
            this(0, 0, 0, false);
        }

        public IInfo(int width, int height, int bpp, boolean transparent)
        {
            this.width = width;
            this.height = height;
            this.bpp = bpp;
            this.hasTransparency = transparent;
        }
    }
}
