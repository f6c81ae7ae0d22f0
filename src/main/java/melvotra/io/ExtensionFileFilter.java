/*
 * java.io.FileFilter, for calls such as File.listFiles, that accepts directories and files whose
 * lowercased extension is in a list; with no extensions it accepts every file. It builds a label
 * from an optional description followed by every extension. The label is cached until the
 * description, the list or the list flag changes, and toString returns it. appendExtension gives a
 * file the first listed extension unless it already has a listed one.
 */
package melvotra.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Convenience class that implements FileFilter to filter on the file extension.
 * <code>ExtensionFileFilter</code> will return
 * <code>true</code> for all directories. So users can navigate the file
 * structure. Only the files will be filtered.
 */
public class ExtensionFileFilter implements FileFilter {
	private final static String TYPE_UNKNOWN = "Type Unknown";
	private final static String HIDDEN_FILE = "Hidden File";
	
	/**
	 * Lowercase extensions without the dot, in insertion order; duplicates are kept.
	 */
	private List<String> d_filters = null;
	private String d_description = null;
	/**
	 * Cached label; null means it must be rebuilt.
	 */
	private String d_fullDescription = null;
	private boolean d_useExtensionsInDescription = true;
	
	/** Create a file filter. If no filters are added, then all files are
	 *  accepted. */
	public ExtensionFileFilter() {
		d_filters = new ArrayList<String>();
	}
	
	/** Create a file filter from the given string. */
	public ExtensionFileFilter(String extension) {
		// A call with two Strings lands on this extension-first constructor rather than the
		// description-first varargs one, because non-varargs overloads are tried first.
		this(extension, (String) null);
	}
	
	/** Create a file filter from the given string and the given description. */
	public ExtensionFileFilter(String extension, String description) {
		this();
		addExtension(extension);
		setDescription(description);
	}
	
	/** Create a file filter from the given strings. */
	public ExtensionFileFilter(String... filters) {
		this(filters, null);
	}
	
	/** Create a file filter from the given strings and the given description. */
	public ExtensionFileFilter(String[] filters, String description) {
		this();
		// Null entries are dropped by addExtension.
		for (int i = 0; i < filters.length; i++) {
			// add filters one by one
			addExtension(filters[i]);
		}
		setDescription(description);
	}
	
	/** Create a file filter from the given strings and the given description. */
	public ExtensionFileFilter(String description, String... extensions) {
		this(extensions, description);
	}
	
	/**
	 * Return true if this file should be shown in the directory pane, false if
	 * it shouldn't.
	 * @see #getExtension
	 */
	@Override
	public boolean accept(File f) {
		if (f != null) {
			// Directories pass regardless of extension.
			if (f.isDirectory()) {
				return true;
			}
			String extension = getExtension(f);
			// An empty list accepts any file, even one with no extension.
			if (d_filters.isEmpty() || (extension != null && d_filters.contains(extension))) {
				return true;
			};
		}
		return false;
	}
	
    /** Return the extension portion of the file's name. */
    public static String getExtension(File f) {
		if (f != null) {
			String filename = f.getName();
			// The last dot wins: "a.tar.GZ" gives "gz". A leading dot (".profile") or a trailing
			// dot ("name.") gives null.
			int i = filename.lastIndexOf('.');
			if (i>0 && i<filename.length()-1) {
				return filename.substring(i + 1).toLowerCase();
			};
		}
		return null;
    }
	
    /** Append the extension (the first filter) onto this file. */
    public File appendExtension(File basis) {
		if (basis == null) { return null; }
		String[] check = getFilters();
		// With no extensions set there is nothing to append.
		if (check.length <= 0) {
			return basis;
		}
		
		// See if this file has a valid extension
		String ext = getExtension(basis);
		if (ext != null) {
			for (int i = 0; i < check.length; i++) {
				// Compares the lowercased extension, so "Report.TXT" matches "txt".
				if (ext.equals(check[i])) {
					return basis;
				}
			}
		}
		
		// Default to using the first file extension
		String filename = basis.getAbsolutePath() + "." + check[0];
		// Appends to the absolute path without removing the existing extension: a relative
		// "notes.doc" with extensions txt, md gives an absolute ".../notes.doc.txt".
		return new File(filename);
	}
	
    /**
     * Add a file type extension to filter against. For example: the following
     * code will create a filter that filters out all files except those that
     * end in ".jpg" and ".tif":
     * <pre><code>
     *  ExtensionFileFilter filter = new ExtensionFileFilter();
     *  filter.addExtension("jpg");
     *  filter.addExtension("tif");
     * </code></pre>
     * Note that the extension is given without the leading ".".
     */
    public void addExtension(String extension) {
		if (extension == null) { return; }
		// Lowercased to match getExtension's lowercased result.
		d_filters.add(extension.toLowerCase());
		d_fullDescription = null;
	}

	/** Return the file filter extensions. */
	public String[] getFilters() {
		String[] filters = new String[d_filters.size()];
		// Insertion order; element 0 is what appendExtension appends.
		return d_filters.toArray(filters);
	}
	
	/**
	 * Return the human readable description of this filter. For example:
	 * "JPEG and GIF Image Files (.jpg, .gif)"
	 * @see #setDescription
	 * @see #setExtensionListInDescription
	 * @see #isExtensionListInDescription
	 */
	public String getDescription() {
		if (d_fullDescription == null) {
			// Description "Docs" with txt, md gives "Docs (.txt, .md)". No description gives
			// "(.txt, .md)", or "()" with no extensions. Every extension is listed, with no limit.
			if (d_description == null || isExtensionListInDescription()) {
				d_fullDescription = d_description==null ? "(" : d_description + " (";
				int iMaxExt = d_filters.size();
				// build the description from the extension list
				if (iMaxExt > 0) {
					d_fullDescription += ("." + d_filters.get(0));
					for (int i = 1; i < iMaxExt; i++) {
						d_fullDescription += (", ." + d_filters.get(i));
					}
				}
				d_fullDescription += ")";
			} else {
				// The description only, used when list display is off.
				d_fullDescription = d_description;
			}
		}
		return d_fullDescription;
	}
	
	/**
	 * Set the human readable description of this filter. For example:
	 * <code>filter.setDescription("Gif and JPEG Images");</code>
	 * @see #setDescription
	 * @see #setExtensionListInDescription
	 * @see #isExtensionListInDescription
	 */
	public void setDescription(String description) {
		d_description = description;
		// Clears the cache; addExtension and setExtensionListInDescription do the same.
		d_fullDescription = null;
	}
	
	/**
	 * Return the human readable description of this filter without the
	 * extension list. For example: "JPEG and GIF Image Files".
	 * @see #setDescription
	 * @see #setExtensionListInDescription
	 * @see #isExtensionListInDescription
	 */
	public String getPartialDescription() {
		return d_description;
	}
	
	/**
	 * Set whether the extension list (.jpg, .gif, etc) should show up in the
	 * human readable description. Only relevant if a description was provided in
	 * the constructor or using setDescription();
	 * @see #getDescription
	 * @see #setDescription
	 * @see #isExtensionListInDescription
	 */
	public void setExtensionListInDescription(boolean b) {
		d_useExtensionsInDescription = b;
		d_fullDescription = null;
	}
	
	/**
	 * Return whether the extension list (.jpg, .gif, etc) should show up
	 * in the human readable description. Only relevant if a description was
	 * provided in the constructor or using setDescription();
	 * @see #getDescription
	 * @see #setDescription
	 * @see #setExtensionListInDescription
	 */
	public boolean isExtensionListInDescription() {
		return d_useExtensionsInDescription;
	}
	
	@Override
	public String toString() {
		// Lets the filter show as its label wherever it is turned into text.
		return getDescription();
	}
}
