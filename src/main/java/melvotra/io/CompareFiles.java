/*
 * Tells whether two files hold identical bytes. Sizes are compared first, and then both files are
 * read in 8 KiB chunks in lockstep until a read count or chunk differs or both reach end of file.
 */
package melvotra.io;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

public class CompareFiles
{
    public static boolean equalsFiles(Path pathA, Path pathB) throws IOException
    {
        // Compare size.
        long sizeA = Files.size(pathA);
        // Files.size runs outside the try, so its IOException for a missing file passes through
        // unwrapped.
        long sizeB = Files.size(pathB);
        
        if (sizeA != sizeB) 
        {
            return false;
        }
        
        // Compare byte-by-byte.
        try (InputStream inA = new FileInputStream(pathA.toFile()))
        {
            // Opened inside the outer try, so inA is still closed if this open fails.
            InputStream inB = new FileInputStream(pathB.toFile());
            
            try
            {
                final int BUF_LEN = 8 * 1024;
                byte[] bufA = new byte[BUF_LEN];
                byte[] bufB = new byte[BUF_LEN];
                
                int readA = inA.read(bufA);
                int readB = inB.read(bufB);
                while (true)
                {
                    // Unequal counts, including one stream ending before the other, end the
                    // comparison as a mismatch.
                    if (readA != readB)
                    {
                        // Total read mismatch.
                        return false;
                    }
                    
                    // -1 from both means every earlier chunk matched.
                    if (readA == -1)
                    {
                        // Reached end of both files.
                        return true;
                    }
                    
                    if (!Arrays.equals(bufA, bufB))
                    {
                        return false;
                    }
                    
                    readA = inA.read(bufA);
                    readB = inB.read(bufB);
                }
            }
            finally
            {
                // inA is closed by the try-with-resources; only inB needs closing here.
                inB.close();
            }
        }
        catch (FileNotFoundException ex)
        {
            // The original FileNotFoundException is kept as the cause.
            throw new IOException(ex);
        }
    }
}
