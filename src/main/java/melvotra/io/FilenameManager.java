/*
 * Static helpers for file names and paths, plus a per-type registry of recently used file lists.
 * changeExtension, splitFilename and getExtension split names at the last dot. The relative and
 * resolve helpers wrap java.nio Path operations. getAvailableFilename adds or bumps a numeric
 * suffix until a predicate accepts the name. addFileType registers a filter and an MRU list under
 * an id, and load and store pass one Properties object to every registered list.
 */
package melvotra.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.filechooser.FileFilter;

public class FilenameManager {
	public static final int OPEN_FILE = 0;
	public static final int SAVE_FILE = 1;
	
	public static final int FORCE_PROMPT = 0;
	public static final int ALLOW_PROMPT = 1;
	public static final int NO_PROMPT = 2;
	
	/**
	 * Maps a type id to its Entry; adding an id that is already present replaces its Entry.
	 */
	private final Hashtable d_fileTypes = new Hashtable();
	private final java.io.File d_defaultFolder;
	
	public FilenameManager() { this(null); }
	public FilenameManager(java.io.File defaultFolder) {
		d_defaultFolder = defaultFolder;
	}
	
	/** Change the extension of a filename */
	public static String changeExtension(String filename, String newExt) {
		String newName;
		
		int lastPeriod = filename.lastIndexOf('.');
		// A dot at index 0 is not taken as an extension: "a.b.txt" with "csv" gives "a.b.csv", but
		// ".hidden" gives ".hidden.csv".
		if (lastPeriod > 0) {
			newName = filename.substring(0, lastPeriod) + "." + newExt;
		} else {
			newName = filename + "." + newExt;
		}
		return newName;
	}
	
	/** Is the parent an ancestor of the child? */
	public static boolean isAncestor(java.io.File parent, java.io.File child) {
		// Starts from the child's parent, so a file is never its own ancestor; each level is
		// compared through equal.
		java.io.File temp = child.getParentFile();
		while (temp != null) {
			if (equal(parent, temp)) {
				return true;
			}
			temp = temp.getParentFile();
		}
		return false;
	}
	
	/** Resolve path against base path as sibling or descendent. */
	public static Path resolvePath(Path basePath, Path path, boolean sibling) {
		// Base /a/b.txt with path c.txt gives /a/c.txt as a sibling and /a/b.txt/c.txt otherwise.
		return sibling ? basePath.resolveSibling(path) : basePath.resolve(path);
	}
	
	/** Resolve path against base file as sibling or descendent. */
	public static java.io.File resolveFile(java.io.File baseFile, String path, boolean sibling) {
		Path basePath = baseFile.toPath();
		Path relative = FileSystems.getDefault().getPath(path);
		return resolvePath(basePath, relative, sibling).toFile();
	}
	
	/** Resolve path against base file as sibling or descendent. */
	public static java.io.File resolveFile(java.io.File baseFile, java.io.File path, boolean sibling) {
		Path basePath = baseFile.toPath();
		Path relative = path.toPath();
		return resolvePath(basePath, relative, sibling).toFile();
	}
	
	/** Returns path being relative to the given baseFile, or target if there is
	 * no relative path (e.g. different root directories). */
	public static Path getRelativeFilename(Path basePath, Path target, boolean fromParent) {
		try {
			// Go absolute if the base or target is one and not the other.
			// Also go absolute if fromParent is set but there is no parent
			if (basePath.isAbsolute() != target.isAbsolute()
					|| (fromParent && basePath.getParent() == null)) {
				basePath = basePath.toAbsolutePath();
				target = target.toAbsolutePath();
			}
			
			if (fromParent) {
				// Relocate to parent directory
				basePath = basePath.getParent();
				if (basePath == null) {
					// Just use empty path
					basePath = FileSystems.getDefault().getPath("");
				}
			}
			
			return basePath.relativize(target);
		} catch (Throwable e) {
			return target;
		}
	}
	
	/** Returns path being relative to the given baseFile, or target if there is
	 * no relative path (e.g. different root directories). */
	public static String getRelativeFilename(java.io.File baseFile, java.io.File target, boolean fromParent) {
		Path result;
		// A null argument on either side gives null.
		if (baseFile != null && target != null) {
			result = getRelativeFilename(baseFile.toPath(), target.toPath(), fromParent);
			return result.toString();
		} else {
			return null;
		}
	}
	
	/** Returns path being relative to the given baseFile, or target if there is
	 * no relative path (e.g. different root directories). */
	public static String getRelativeFilename(String fromFile, String targetFile, boolean fromParent) {
		if (fromFile != null && targetFile != null) {
			return getRelativeFilename(new java.io.File(fromFile), new java.io.File(
					targetFile), fromParent);
		} else {
			return null;
		}
	}
	
	/** Split a filename into file.ext where ext is the file extension, ext is
	 * empty if there is no extension. */
	public static String[] splitFilename(String filename) {
		final int lastPos = filename.lastIndexOf(".");
		final String name;
		final String ext;
		// "photo.jpg" gives {"photo", "jpg"} and "name." gives {"name.", ""}. ".bashrc" gives {"",
		// "bashrc"}, because a dot at index 0 still counts here.
		if (lastPos < 0 || lastPos >= filename.length() - 1) {
			name = filename;
			ext = "";
		} else {
			name = filename.substring(0, lastPos);
			ext = filename.substring(lastPos + 1);
		}
		return new String[] {name, ext};
	}
	
	/** Return the extension off the given filename. */
	public static String getExtension(String filename) {
		int lastPos = filename.lastIndexOf(".");
		String ext;
		// Follows the same rule as splitFilename: "a.tar.gz" gives "gz" and "name." gives "".
		if (lastPos < 0 || lastPos >= filename.length() - 1) {
			ext = "";
		} else {
			ext = filename.substring(lastPos + 1);
		}
		return ext;
	}
	
	/** Add a new file type to the filename manager. */
	public void addFileType(String id, FileFilter filter, String def) {
		MRUFileList filelist = new MRUFileList();
		filelist.setEntryPrefix(id + " MRU Entry #");
		// Seeds the new list with def; each list gets an entry prefix built from its id.
		filelist.usedFile(def);
		d_fileTypes.put(id, new Entry(filter, filelist));
	}
	
	/** Load most recently used files saved to properties. */
	public void load(Properties properties) {
		// Iterates a snapshot of the values, so every registered list is loaded.
		Object[] entries = d_fileTypes.values().toArray();
		for (int i = 0; i < entries.length; i++) {
			Entry entry = (Entry)entries[i];
			entry.i_filelist.load(properties);
		}
	}
	
	/** Save most recently used files to properties. */
	public void store(Properties properties) {
		Object[] entries = d_fileTypes.values().toArray();
		for (int i = 0; i < entries.length; i++) {
			Entry entry = (Entry)entries[i];
			entry.i_filelist.store(properties);
		}
	}
	
	/** Determine if two files, possibly different pathnames, reference the same
	 * file. */
	public static boolean equal(java.io.File file1, java.io.File file2) {
		try {
			// Canonical forms resolve ".." and similar spellings, so different pathnames for one
			// file compare equal.
			file1 = file1.getCanonicalFile();
			file2 = file2.getCanonicalFile();
			return file1.equals(file2);
		} catch (IOException e) {
			return file1.equals(file2);
		}
	}
	
	/** Get an available filename in the given directory */
	public static String getAvailableFilename(Path directory,
			String basename, String defaultName) {
		return getAvailableFilename(basename, (name) -> {
			// A name is available when nothing by that name exists in the directory.
			return Files.notExists(directory.resolve(name));
		}, defaultName);
	}
	
	/** Get an available filename given a file exists predicate */
	public static String getAvailableFilename(String basename,
			Predicate<String> available, String defaultName) {
		try {
			// A basename that cannot be parsed as a path is replaced by defaultName, keeping the
			// original's extension if it has one.
			Paths.get(basename);
		} catch (InvalidPathException e) {
			String ext = getExtension(basename);
			if (ext.isEmpty()) {
				basename = defaultName;
			} else {
				basename = defaultName + "." + ext;
			}
		}
		
		if (available.test(basename)) {
			return basename;
		}
		
		// The base name exists, so lets incrementally add numbers to it
		// until the name is available.
		final String[] parsedFilename = splitFilename(basename);
		int addnum = 1;
		// A trailing "_<number>" is stripped and sets the starting counter. If "report_3.txt" is
		// taken, the loop tries "report_3.txt" again, then "report_4.txt". A non-number after the
		// last underscore, as in "my_file.txt", stays in place, and counting starts at 1 to give
		// "my_file_1.txt". An underscore at index 0 is ignored.
		final int lastUBar = parsedFilename[0].lastIndexOf('_');
		if (lastUBar > 0) {
			String testNum = parsedFilename[0].substring(lastUBar + 1);
			try {
				addnum = Integer.parseInt(testNum);
				parsedFilename[0] = parsedFilename[0].substring(0, lastUBar);
			} catch (NumberFormatException e) {
				TeciLogging.logFlowControlException(e);
			}
		}
		// Keeps counting until the predicate accepts a name; there is no upper bound.
		while (!available.test(basename)) {
			if (parsedFilename[1].isEmpty()) {
				basename = parsedFilename[0] + "_" + Integer.toString(addnum++);
			} else {
				basename = parsedFilename[0] + "_" + Integer.toString(addnum++)
						+ "." + parsedFilename[1];
			}
		}
		return basename;
	}
	
	/** Format a string so that it can be used as a filename. */
	public static String formatFilename(String filename) {
		// Each of \ / : * ? " < > | becomes an underscore, so "a/b:c" gives "a_b_c".
		filename = filename.replaceAll("[\\\\/:*?\"<>|]", "_");
		return filename;
	}
	
	/**
	 * One registered file type: its chooser filter and its recently used list.
	 */
	static class Entry {
		public FileFilter i_filter;
		public MRUFileList i_filelist;
		Entry (FileFilter filter, MRUFileList filelist) {
			i_filter = filter;
			i_filelist = filelist;
		}
	}
}
