/*
 * Keeps a bounded list of recently used file names in a UniqQImpl and saves it to, or loads it
 * from, a Properties object. The limit is stored under prefix plus MAX_ENTRIES and each name under
 * prefix plus category plus a 1-based index; with the defaults these are "MRU.MAX_ENTRIES" and
 * "MRU.FILE_1". load reads the limit before the names, so the names read are capped by the stored
 * limit.
 */
package melvotra.io;

import java.util.Enumeration;
import java.util.Properties;

import melvotra.util.Queue.UniqQImpl;

public class MRUFileList {
	public static final int DefaultMaxEntries = 4;
	public static final String DefaultPrefixString = "MRU.";
	public static final String FILE_NUM_STR   = "FILE_";
	public static final String NUM_ENTRIES_STR = "MAX_ENTRIES";
	private int d_maxEntries;
	private String d_prefix;
	private final String d_fileCategory;
	private final UniqQImpl d_entries;
	
	public MRUFileList() {
		this(DefaultPrefixString, FILE_NUM_STR, DefaultMaxEntries);
	}
	/**
	 * The category is fixed for the object's life, while setEntryPrefix changes which keys later
	 * load and store use.
	 */
	public MRUFileList(String prefixStr, String category, int numEntries) {
		d_maxEntries = numEntries;
		d_prefix = prefixStr;
		d_fileCategory = category;
		d_entries = new UniqQImpl(d_maxEntries);
	}
	
	public void setMaxEntries(int maxEntries) {
		d_maxEntries = maxEntries;
		d_entries.setMaxSize(d_maxEntries);
	}
	
	public int getMaxEntries() {
		return d_maxEntries;
	}
	
	public void setEntryPrefix(String prefixStr) {
		d_prefix = prefixStr;
	}
	
	public String getEntryPrefix() {
		return d_prefix;
	}
	
	public void usedFile(String filename) {
		// adjust the entries...
		d_entries.insertFirst(filename);
	}

	public void removeFile(String filename) {
		d_entries.removeElement(filename);
	}


	public int getNumEntries() {
		return d_entries.size();
	}
	
	/**
	 * Returns null for an out-of-range index; otherwise it steps through the enumeration index
	 * times, so the cost grows with the index.
	 */
	public String getFilename(int index) {
		if( index < 0 || index >= d_entries.size() ) {
			return null;
		}
		Enumeration filenames = d_entries.elements();
		for(int i = 0; i < index; i++) {
			filenames.nextElement();  // skip...
		}
		return (String) filenames.nextElement();
	}
	
	/**
	 * The array is sized by the queue size, so if the queue holds more than d_maxEntries names the
	 * later slots stay null.
	 */
	public String[] getFileList() {
		String[] filenames = new String[d_entries.size()];
		
		Enumeration it = d_entries.elements();
		for(int i = 0; it.hasMoreElements() && i < d_maxEntries; i++ ) {
			filenames[i] = (String) it.nextElement();
		}
		
		return filenames;
	}
	
	/**
	 * A non-numeric limit is logged and the current limit kept; the names are still loaded.
	 */
	public void load(Properties props) {
		String numEntries = props.getProperty(d_prefix + NUM_ENTRIES_STR);
		if ( null != numEntries ) {
			try {
				setMaxEntries(Integer.parseInt(numEntries));
			}
			catch(NumberFormatException e) {
				TeciLogging.logUnhandledException(e);
			}
		}
		loadEntries(props);
	}

	public void store(Properties props) {
		props.setProperty(d_prefix + NUM_ENTRIES_STR, Integer.toString(getMaxEntries()));
		saveEntries(props);
	}

	private void loadEntries(Properties props) {
		// remove all elements
		d_entries.clear();
		  String prefix =  d_prefix + d_fileCategory;
		  // Reading stops at the first missing index, so stored FILE_1 and FILE_3 load only
		  // FILE_1.
		  for(int idx = 1; idx <= d_maxEntries; idx++) {
			  String entry = props.getProperty(prefix + idx);
			  if( entry == null ) {
				  break;
			  }
			  d_entries.insertLast(entry);
		  }

	  }

	  private void saveEntries(Properties props) {
		  Enumeration entries = d_entries.elements();
		  String prefix   =  d_prefix + d_fileCategory;
		  int idx = 1;
		  for(; entries.hasMoreElements() && idx <= d_maxEntries; idx++) {
			  String filename = (String) entries.nextElement();
			  props.setProperty(prefix + idx, filename);
		  }
		  // Removes keys from the next index upward until one is missing, so saving 2 names over 4
		  // stored clears FILE_3 and FILE_4.
		  String item = null;
		  while( null != (item = props.getProperty(prefix + idx))) {
			  props.remove(prefix + idx);
			  idx++;
		  }	  }

}
