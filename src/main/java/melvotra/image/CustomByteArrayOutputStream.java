/*
 * Exposes the stream's internal byte array and byte count without copying them.
 */
package melvotra.image;

import java.io.ByteArrayOutputStream;

/* package */ class CustomByteArrayOutputStream extends ByteArrayOutputStream
{
    public byte[] getBuffer() { return buf; }
    public int getSize() { return count; }
}
