/*
 * Chooser filter that accepts every directory plus files whose name exactly equals one of the
 * registered names, rather than matching extensions.
 */
package melvotra.io;

import java.io.File;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

/**
 * Better file filter for use with JFileChooser.
 */
public class BetterFileFilter extends FileFilter 
{
    private final String d_desc;          // description
    private final Hashtable d_filenames;  // hashset filenames ((key= "filename" (type=String), value=(Integer) 0))
  
    public BetterFileFilter(String desc) 
    {
        d_desc = desc;
        d_filenames = new Hashtable();
    }
    
    public BetterFileFilter(String filename, String desc) 
    {
        this(desc);
        addFilename(filename);
    }
    
    /**
     * Shared dummy value; only the table's keys matter.
     */
    private static final Integer junk = Integer.valueOf(0);
    public void addFilename(String filename) 
    {
        // Hashtable rejects null, so a null filename throws NullPointerException.
        d_filenames.put(filename, junk);
    }
    
    public boolean accept(File f) 
    {
        // The match is exact and case-sensitive on the last name component: with "a.txt"
        // registered, "A.txt" is rejected.
        if (d_filenames.containsKey(f.getName()) || f.isDirectory()) return true;
        return false;
    }
    
    public String getDescription() 
    {
        return d_desc;
    }
    
}
