package melvotra.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile with a read buffer. A seek() that stays within the
 * buffered range only moves the position inside the buffer.
 */
public class BufferedRandomAccessFile extends RandomAccessFile 
{
    private static final int DefaultBufferSize = 8192;

    /**
     * It stores data for buffer io.
     */
    private byte[] d_buf;

    /**
     * Index of the end of buffer.
     */
    private int d_bufEnd = 0;

    /**
     * Index of current read position in buffer.
     */
    private int d_bufPos = 0;

    /**
     * To manage real position in actual file of buffer.
     */
    private long d_realPos = 0;

    public BufferedRandomAccessFile(String name, String mode) throws FileNotFoundException 
    {
        super(name, mode);
        init(DefaultBufferSize);
    }

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException 
    {
        super(file, mode);
        init(DefaultBufferSize);
    }

    public BufferedRandomAccessFile(String name, String mode, int bufferSize) throws FileNotFoundException 
    {
        super(name, mode);
        init(bufferSize);
    }

    public BufferedRandomAccessFile(File file, String mode, int bufferSize) throws FileNotFoundException 
    {
        super(file, mode);
        init(bufferSize);
    }

    private void init(int bufferSize) 
    {
        invalidate();
        d_buf = new byte[bufferSize];
    }

    /**
     * Read one byte at random position.
     * Useful to check whether there is more byte in the file or not.
     * <pre>
     * // Read file until we get -1.
     * BufferedRandomAccessFile raf = new BufferedRandomAccessFile ("a.txt", "r");
     * int value;
     * while ((value = raf.read()) >= 0) 
     * {
     *    System.out.println(value);
     * }
     * raf.close();
     * </pre>
     *
     * @return byte value if byte is read, -1 if end of file reached.
     * @throws IOException if any read error occurs.
     */
    public final int read() throws IOException 
    {
        if (d_bufPos >= d_bufEnd) 
        {
            if (fillBuffer() < 0) 
            {
                return -1;
            }
        }
        // Guards a fill that returned 0 bytes, such as with a zero-size buffer.
        if (d_bufEnd == 0) 
        {
            return -1;
        } 
        return d_buf[d_bufPos++] & 0xFF;
    }

    /**
     * Fill buffer with more data...
     *
     * @return -1 if no more data is there.
     * @throws IOException if reading from the file fails.
     */
    private int fillBuffer() throws IOException 
    {
        int n = super.read(d_buf, 0, d_buf.length);
        if (n >= 0) 
        {
            // d_realPos advances by exactly the bytes buffered, keeping getFilePointer's
            // arithmetic valid.
            d_realPos += n;
            d_bufEnd = n;
            d_bufPos = 0;
        }
        return n;
    }

    /**
     * Ensures, that next byte read will be from the actual file.
     * (To refresh buffer from some new or modified file data.)
     */
    private void invalidate() 
    {
        d_bufEnd = 0;
        d_bufPos = 0;
        try 
        {
            d_realPos = super.getFilePointer();
        } 
        catch (IOException e) 
        {
            d_realPos = 0;
        }
    }

    /**
     * Reads buffer.length bytes.
     * @param buffer
     * @return The total number of bytes read into the buffer; fewer than requested if the end of the file has been reached, or -1 if no byte was left.
     * @throws IOException if some read error occurs.
     */
    public int read(byte[] buffer) throws IOException 
    {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Reads len bytes.
     * @param buffer
     * @return The total number of bytes read into the buffer; fewer than requested if the end of the file has been reached, or -1 if no byte was left.
     * @throws IOException if some read error occurs.
     */
    public int read(byte[] buffer, int offset, int len) throws IOException 
    {
        // Fast path only when the whole request is already buffered; otherwise bytes go one at a
        // time through read(), which refills as needed.
        if (len <= d_bufEnd - d_bufPos) 
        {
            System.arraycopy(d_buf, d_bufPos, buffer, offset, len);
            d_bufPos += len;
            return len;
        } 
        else 
        {
            for (int i = 0; i < len; i++) 
            {
                int c = this.read();
                if (c != -1) 
                {
                    buffer[offset + i] = (byte) c;
                } 
                else 
                {
                    return (i == 0) ? -1 : i;
                }
            }
        }
        return len;
    }

    /**
    * Gets the current position in the file.
    */
    public long getFilePointer() 
    {
        // The buffer holds the file bytes just before d_realPos. Example: d_realPos 8192, d_bufEnd
        // 8192, d_bufPos 100 gives 100.
        return (d_realPos - d_bufEnd + d_bufPos);
    }

    /**
    * Sets the position where the next I/O operation will take place.
    */
    public void seek(long pos) throws IOException 
    {
        // n is the distance back from the buffer's end. Example: d_realPos 8192, d_bufEnd 8192,
        // pos 8000 gives n 192 and d_bufPos 8000, with no file seek.
        int n = (int) (d_realPos - pos);
        if (n >= 0 && n <= d_bufEnd) 
        {
            d_bufPos = d_bufEnd - n;
        } 
        else 
        {
            super.seek(pos);
            // After a real seek the buffer is empty and d_realPos equals the underlying pointer,
            // so getFilePointer stays correct.
            invalidate();
        }
    }

    /**
     * Writes one byte at the current logical position.
     */
    public void write(int b) throws IOException 
    {
        super.seek(getFilePointer());
        super.write(b);
        invalidate();
    }

    /**
     * Writes buffer.length bytes at the current logical position.
     */
    public void write(byte[] buffer) throws IOException 
    {
        super.seek(getFilePointer());
        super.write(buffer);
        invalidate();
    }

    /**
     * Writes len bytes at the current logical position.
     */
    public void write(byte[] buffer, int offset, int len) throws IOException 
    {
        super.seek(getFilePointer());
        super.write(buffer, offset, len);
        invalidate();
    }

    /**
     * Gets the next line of text available from this file. 
     */
    public final String getNextLine() throws IOException 
    {
        String str = null;
        // Fill buffer if necessary...
        if ((d_bufEnd - d_bufPos) <= 0) 
        {
            if (fillBuffer() < 0) 
            {
                return null;
            }
        }
        int lineEnd = -1;
        for (int i = d_bufPos; i < d_bufEnd; i++) 
        {
            if (d_buf[i] == '\n') 
            {
                lineEnd = i;
                break;
            }
        }
        // The line crosses the buffer's end; bytes map one-to-one to chars and a trailing '\r' is
        // kept on this path.
        if (lineEnd < 0) // not found in the predefined size of buffer...
        {
            StringBuffer input = new StringBuffer(256);
            int c;
            while (((c = read()) != -1) && (c != '\n')) 
            {
                input.append((char) c);
            }
            // Null only when end of file is hit before any byte; a last line without '\n' is still
            // returned.
            if ((c == -1) && (input.length() == 0)) 
            {
                return null;
            }
            return input.toString();
        } 
        // Strips a CR before the LF so CRLF lines come back without it.
        if (lineEnd > 0 && d_buf[lineEnd - 1] == '\r') 
        {
            str = new String(d_buf, d_bufPos, lineEnd - d_bufPos - 1);
        } 
        else 
        {
            str = new String(d_buf, d_bufPos, lineEnd - d_bufPos);
        }
        d_bufPos = lineEnd + 1;
        return str;
    }
}
