/*
 * Swing FileFilter for a JFileChooser that accepts directories and files whose lowercased
 * extension is in a list. It also builds a display label from an optional description plus that
 * list. Extensions are stored lowercased as added. The label is built lazily in getDescription and
 * cached until addExtension, setDescription or setExtensionListInDescription clears the cache.
 * appendExtension uses the same list to give a chosen file a listed extension.
 */
package melvotra.io;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * <p>
 * A convenience implementation of FileFilter that filters out all files except
 * for those type extensions that it knows about.
 * </p>
 * <p>
 * Extensions are of the type ".foo", which is typically found on Windows and
 * Unix boxes, but not on Macintosh. Case is ignored.
 * </p>
 * <p>
 * Example - create a new filter that filerts out all files but gif and jpg image
 * files:
 * </p>
 * <pre>
 *     JFileChooser chooser = new JFileChooser();
 *     ExampleFileFilter filter = new ExampleFileFilter(
 *                   new String{"gif", "jpg"}, "JPEG & GIF Images")
 *     chooser.addChoosableFileFilter(filter);
 *     chooser.showOpenDialog(this);
 * </pre>
 *
 *
 */
public class ExampleFileFilter extends FileFilter {

    private final static String TYPE_UNKNOWN = "Type Unknown";
    private final static String HIDDEN_FILE = "Hidden File";
    
    /**
     * The label lists at most this many extensions and replaces the rest with ", ...".
     */
    private static final int EXTENSION_DESC_LIMIT = 7;

    /**
     * Lowercase extensions without the dot, in the order added; duplicates are kept.
     */
    private Vector d_filters = null;
    private String d_description = null;
    /**
     * Cached label; null whenever it must be rebuilt.
     */
    private String d_fullDescription = null;
    private boolean d_useExtensionsInDescription = true;

    /**
     * Creates a file filter. If no filters are added, then all
     * files are accepted.
     */
    public ExampleFileFilter() {
        // An empty list means every file is accepted.
        d_filters = new Vector<>();
    }

    /**
     * Creates a file filter from the given string.
     */
    public ExampleFileFilter(String extension) {
        // Two String arguments resolve to the extension-then-description constructor rather than
        // the description-first varargs one, because Java tries non-varargs overloads first.
        this(extension, (String) null);
    }

    /**
     * Creates a file filter from the given string and
     * the given description.
     */
    public ExampleFileFilter(String extension, String description) {
        this();
        addExtension(extension);
        setDescription(description);
    }

    /**
     * Creates a file filter from the given strings.
     */
    public ExampleFileFilter(String... filters) {
        this(filters, null);
    }

    /**
     * Creates a file filter from the given strings and
     * the given description.
     */
    public ExampleFileFilter(String[] filters, String description) {
        this();
        // Null entries are skipped by addExtension.
        for (int i = 0; i < filters.length; i++) {
            // add filters one by one
            addExtension(filters[i]);
        }
        setDescription(description);
    }

    /**
     * Creates a file filter from the given strings and
     * the given description.
     */
    public ExampleFileFilter(String description, String... extensions) {
        this(extensions, description);
    }
    
    /** 
     * Return true if this file should be shown in the directory pane, 
     * false if it shouldn't.
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
    @Override
    public boolean accept(File f) {
        // A null file is rejected; directories always pass so the user can navigate.
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }
            String extension = getExtension(f);
            // An empty list accepts any file, even one without an extension.
            if (d_filters.isEmpty() || (extension != null && d_filters.contains(extension))) {
                return true;
            };
        }
        return false;
    }

    /**
     * Return the extension portion of the file's name.
     *
     * @see #getExtension
     * @see FileFilter#accept
     */
     public static String getExtension(File f) {
        if (f != null) {
            String filename = f.getName();
            // lastIndexOf finds the last dot, so "a.tar.GZ" gives "gz". A dot at index 0
            // (".profile") or a trailing dot ("name.") gives null.
            int i = filename.lastIndexOf('.');
            if (i>0 && i<filename.length()-1) {
                return filename.substring(i + 1).toLowerCase();
            };
        }
        return null;
    }

    /**
     * Append the extension (the first filter) onto this file.
     *
     * @param basis - the file to be converted to a new file with an extension
     * @return file - the passed in file with an extension (if one is needed)
     */
    public File appendExtension(File basis) {
       if (basis == null) { return null; }

       // With no filters there is nothing to append, so the file is returned unchanged.
       String[] check = getFilters();
       if (check.length <= 0) {
          return basis;
       } else {
          // See if this file has a valid extension
          String ext = getExtension(basis);
          if (ext != null) {
             for (int i = 0; i < check.length; i++) {
                // getExtension lowercases, so "Report.TXT" matches a "txt" filter.
                if (ext.equals(check[i])) {
                   return basis;
                }
             }
          }
       }

       // Default to using the first file extension
       String filename = basis.getAbsolutePath() + "." + check[0];
       return new File(filename);
    }

    /**
     * Adds a filetype "dot" extension to filter against.
     *
     * For example: the following code will create a filter that filters
     * out all files except those that end in ".jpg" and ".tif":
     *
     *   ExampleFileFilter filter = new ExampleFileFilter();
     *   filter.addExtension("jpg");
     *   filter.addExtension("tif");
     *
     * Note that the extension is given without the leading ".".
     */
    public void addExtension(String extension) {
        if (extension == null) { return; }
        // Lowercased so accept can compare against getExtension's lowercased result.
        d_filters.add(extension.toLowerCase());
        // Clears the cached label so the new extension appears in it.
        d_fullDescription = null;
    }

    /**
     * Returns the file filter extensions.
     */
    public String[] getFilters() {
       String[] filters = new String[d_filters.size()];
       // The array follows insertion order; its first element is what appendExtension appends.
       return (String[])d_filters.toArray(filters);
    }
    /**
     * Returns the human readable description of this filter. For
     * example: "JPEG and GIF Image Files (.jpg, .gif)"
     *
     * @see setDescription
     * @see setExtensionListInDescription
     * @see isExtensionListInDescription
     */
    @Override
    public String getDescription() {
        if (d_fullDescription == null) {
            // With description "Images" and filters jpg, gif the label is "Images (.jpg, .gif)".
            // Without a description the list is always shown: "(.jpg, .gif)", or "()" with no
            // filters. Nine filters show seven of them and then ", ...".
            if (d_description == null || isExtensionListInDescription()) {
                d_fullDescription = d_description==null ? "(" : d_description + " (";
                // build the description from the extension list
                int iMaxExt = Math.min(d_filters.size(), EXTENSION_DESC_LIMIT);
                if (iMaxExt > 0) {
                    d_fullDescription += ("." + (String) d_filters.get(0));
                    for (int i = 1; i < iMaxExt; i++) {
                        d_fullDescription += (", ." + (String) d_filters.get(i));
                    }
                }
                if (d_filters.size() > iMaxExt) {
                   d_fullDescription += ", ...";
                }
                d_fullDescription += ")";
            } else {
                // The description alone, used when list display is turned off.
                d_fullDescription = d_description;
            }
        }
        return d_fullDescription;
    }

    /**
     * Sets the human readable description of this filter. For
     * example: filter.setDescription("Gif and JPG Images");
     *
     * @see setDescription
     * @see setExtensionListInDescription
     * @see isExtensionListInDescription
     */
    public void setDescription(String description) {
        d_description = description;
        d_fullDescription = null;
    }

    /**
     * The raw description without the list; null when none was set.
     */
    public String getPartialDescription() {
       return d_description;
    }

    /**
     * Determines whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     *
     * Only relevent if a description was provided in the constructor
     * or using setDescription();
     *
     * @see getDescription
     * @see setDescription
     * @see isExtensionListInDescription
     */
    public void setExtensionListInDescription(boolean b) {
       // Invalidates the cache so the next getDescription rebuilds the label.
       d_useExtensionsInDescription = b;
       d_fullDescription = null;
    }

    /**
     * Returns whether the extension list (.jpg, .gif, etc) should
     * show up in the human readable description.
     *
     * Only relevent if a description was provided in the constructor
     * or using setDescription();
     *
     * @see getDescription
     * @see setDescription
     * @see setExtensionListInDescription
     */
    public boolean isExtensionListInDescription() {
       return d_useExtensionsInDescription;
    }
}
