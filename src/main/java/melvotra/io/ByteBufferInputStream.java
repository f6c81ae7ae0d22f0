/*
 * Streams the bytes between a ByteBuffer's position and limit. It reads through a duplicate, so
 * the caller's buffer keeps its own position, limit and mark while the content stays shared.
 */
package melvotra.io;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream
{
    private final ByteBuffer d_buffer;

    public ByteBufferInputStream(ByteBuffer buffer)
    {
        d_buffer = buffer.duplicate();
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit)
    {
        // readLimit is ignored; the buffer's own mark is used.
        d_buffer.mark();
    }

    @Override
    public synchronized void reset()
    {
        // Without an earlier mark, ByteBuffer.reset throws InvalidMarkException.
        d_buffer.reset();
    }

    @Override
    public int available()
    {
        return d_buffer.remaining();
    }

    @Override
    public int read()
    {
        if (d_buffer.remaining() == 0)
        {
            return -1; // EOF
        }
        // Masking maps the signed byte to 0-255, so only EOF is negative.
        return d_buffer.get() & 0xFF;
    }

    @Override
    public int read(byte[] bytes)
    {
        final int rem = d_buffer.remaining();
        if (rem == 0)
        {
            return -1; // EOF
        }
        final int bytesRead = Math.min(rem, bytes.length);
        d_buffer.get(bytes, 0, bytesRead);
        return bytesRead;
    }

    @Override
    public int read(byte[] bytes, int off, int len)
    {
        final int rem = d_buffer.remaining();
        if (rem == 0)
        {
            return -1; // EOF
        }
        // Short reads return what is left: with 10 bytes remaining and len 4096, 10 bytes are
        // copied.
        final int bytesRead = Math.min(rem, len);
        d_buffer.get(bytes, off, bytesRead);
        return bytesRead;
    }

    @Override
    public long skip(long n)
    {
        if (n < 0)
        {
            return 0;
        }
        // n is clamped to an int, then to what remains: n = 5,000,000,000 with 100 bytes left
        // skips 100.
        final int skipped = Math.min(
                d_buffer.remaining(),
                (int)Math.min(Integer.MAX_VALUE, n));
        d_buffer.position(d_buffer.position() + skipped);
        return skipped;
    }
}
