/*
 * Gives import callbacks a resolvePath that searches a list of library directories. The
 * constructor seeds the list and addLibDir extends it. Directories are tried in insertion order
 * and the first file IOUtil resolves is returned. Subclasses still have to supply createMaterial.
 */
package melvotra.cad.in;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melvotra.io.IOUtil;

/**
 * Callback base class with resource path resolving capabilities.
 */
public abstract class GeomImportSession$ACallback implements GeomImportSession$ICallback {
	private final List<File> d_libDirs;
	
	public GeomImportSession$ACallback(File ... libDirs) {
		d_libDirs = new ArrayList<>(Arrays.asList(libDirs));
		if (libDirs.length > 0) {
			System.out.println("Searching for resources in:");
			for (File libDir : libDirs) {
				System.out.println("\t" + libDir.getAbsolutePath());
			}
		}
	}
	
	public void addLibDir(File dir) {
		d_libDirs.add(dir);
	}
	
	@Override
	public File resolvePath(String path) {
		// Returns null when no directory resolves the path, and also when the directory list is
		// empty.
		for (File dir : d_libDirs) {
			final File resolved = IOUtil.resolvePath(path, dir, null);
			if (resolved != null)
				return resolved;
		}
		return null;
	}
}
