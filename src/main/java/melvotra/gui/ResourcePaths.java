/*
 * Resolves a file name against a list of sub-folders of the application's install folder, checking
 * the disk in folder order.
 */
package melvotra.gui;

import java.io.File;

/**
 * Finds resource files in folders of the application's install folder.
 */
public class ResourcePaths {
	private final Application d_app;
	private final String[] d_folders;

	/** @param folders the install sub-folders searched, in order */
	public ResourcePaths(Application app, String... folders) {
		d_app = app;
		d_folders = folders;
	}

	/**
	 * @return the path of fileName in the first folder that holds it, else fileName itself
	 */
	public String get(String fileName) {
		String installDir = d_app.getInstallDir();
		// Without an install folder the name is returned unchanged.
		if (installDir != null) {
			for (String folder : d_folders) {
				File f = new File(new File(installDir, folder), fileName);
				// The first folder that has the file wins. With folders "a" and "b" both holding
				// it, the path under "a" is returned.
				if (f.exists()) return f.getPath();
			}
		}
		return fileName;
	}
}
