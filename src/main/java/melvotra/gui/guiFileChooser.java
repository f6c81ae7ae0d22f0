package melvotra.gui;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

import melvotra.Intl;
import melvotra.io.CompositeFileFilter;
import melvotra.io.ExampleFileFilter;
import melvotra.io.FilenameManager;

/**
 * Application standard file chooser dialog.
 */
@Deprecated
public class guiFileChooser extends JFileChooser {
	private static final long			serialVersionUID		= 1498625475908893343L;
	private boolean						d_mustExist;
	private boolean						d_promptOverwrite;
	private boolean						d_allowPathCreate;
	private final CompositeFileFilter	d_allSupportedTypesFilter;

	@Deprecated
	public guiFileChooser() {
		// While the JFileChooser constructor runs, this field is still null. That is why the
		// filter overrides below check it for null.
		d_allSupportedTypesFilter = new CompositeFileFilter(Intl.intl("All Supported Types"));
		d_mustExist = true;
		d_promptOverwrite = true;
		d_allowPathCreate = true;
		String workingDir = null;
		// Without an application or a working directory, the chooser keeps its default directory.
		if (Application.getApp() != null) {
			workingDir = Application.getApp().getWorkingDir();
		}
		if (workingDir != null) {
			setCurrentDirectory(new File(workingDir));
		}
	}

	@Deprecated
	public guiFileChooser(FileFilter pFilter) {
		this();
		addChoosableFileFilter(pFilter);
	}

	@Deprecated
	public guiFileChooser(String pDefaultExtension, String pDescription) {
		this();
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension(pDefaultExtension);
		filter.setDescription(pDescription);
		this.addChoosableFileFilter(filter);
	}

	/**
	 * @param filefilter
	 * @see javax.swing.JFileChooser#setFileFilter(javax.swing.filechooser.FileFilter)
	 */
	@Override
	public void setFileFilter(FileFilter filefilter) {
		super.setFileFilter(filefilter);
		// Only BasicFileChooserUI exposes the typed file name. Other UIs just switch the filter.
		if (filefilter instanceof ExampleFileFilter && getUI() instanceof BasicFileChooserUI) {
			BasicFileChooserUI ui = (BasicFileChooserUI) getUI();
			ExampleFileFilter exampleFilter = (ExampleFileFilter) filefilter;
			String[] availableFilters = exampleFilter.getFilters();
			String filterable = ui.getFileName();
			if (!filterable.isEmpty() && availableFilters.length > 0) {
				if (!exampleFilter.accept(new File(filterable))) {
					String[] fileParse = FilenameManager.splitFilename(filterable);
					// Part 0 of the split name is kept, and the filter's first extension is
					// appended after a dot.
					if (!fileParse[0].isEmpty() && !fileParse[1].isEmpty()) {
						//Then we've got a long name but a bad extension
						ui.setFileName(fileParse[0] + "." + availableFilters[0]);
					}
				}
			}
		}
	}

	/** Sets current directory making it the default for the File Open dialog,
	 and updates the App's working directory.<p>

	 From the JavaDoc: {@inheritDoc}
	 */
	@Override
	public void setCurrentDirectory(File dir) {
		// A plain directory change also becomes the application's working directory.
		setCurrentDirectory(dir, true);
	}

	/** Sets current directory making it the default for the File Open dialog.

	 @param dir - The directory.
	 @param updateWorkingDir - If set to true then the app's working directory
	 will be set to the directory.
	 @see #setCurrentDirectory(File)
	 */
	public void setCurrentDirectory(File dir, boolean updateWorkingDir) {
		super.setCurrentDirectory(dir);
		// Passing null changes only the chooser, never the working directory.
		if (Application.getApp() != null && updateWorkingDir && dir != null) {
			Application.getApp().setWorkingDir(dir.getPath());
		}
	}

	/** For selecting existing files.
	 Warning: this does NOT check for access privileges!
	 @param b -  True if the file must already exist.
	 */
	public void setMustExist(boolean b) {
		d_mustExist = b;
	}

	/**
	 getMustExist. */
	public boolean getMustExist() {
		return d_mustExist;
	}

	/** For selecting files to be overwritten.
	 Warning: this does NOT check for access privileges!
	 @param b -  True if the user is to be prompted before overwriting.
	 */
	public void setPromptOverwrite(boolean b) {
		d_promptOverwrite = b;
	}

	/**
	 getPromptOverwrite. */
	public boolean getPromptOverwrite() {
		return d_promptOverwrite;
	}

	/** If true, a missing parent directory of the named file will be created.
	 Warning: this does NOT check for access privileges!
	 @param b -  true if the file will be saved in a path that doesn't exist yet.
	 */
	public void setAllowPathCreate(boolean b) {
		d_allowPathCreate = b;
	}

	/**
	 get-AllowPathCreate.*/
	public boolean getAllowPathCreate() {
		return d_allowPathCreate;
	}

	/** Returns the canonical filename.  Warning: this does NOT
	 check for a non-blank name!
	 @return the cannonicalfilename.*/
	public String getFilename() {
		// A file must be selected. If canonicalisation fails, the absolute path is returned
		// instead.
		String filename;
		try {
			filename = getSelectedFile().getCanonicalPath();
		} catch (IOException e) {
			filename = getSelectedFile().getAbsolutePath();
		}
		return filename;
	}

	/** {@inheritDoc} */
	@Override
	public int showDialog(Component parent, String button) {
		int returnValue = super.showDialog(parent, button);
		// Only an approved choice moves the working directory, to the parent of the selected file.
		if (returnValue == JFileChooser.APPROVE_OPTION && Application.getApp() != null) {
			Application.getApp().setWorkingDir(getSelectedFile().getParent());
		}
		return returnValue;
	}

	/**
	 * A few additional sanity checks: on save, warn about read-only or existing files and check
	 * the name and its parent directory (creating it if allowed); on open, verify the file exists
	 * if required.
	 * @see javax.swing.JFileChooser#approveSelection()
	 */
	@Override
	public void approveSelection() {
		// Every early return below leaves the dialog open. Only selections that pass all the
		// checks reach super.approveSelection().
		File file = getSelectedFile();
		if (getDialogType() == JFileChooser.SAVE_DIALOG) {
			// May replace the selection with a name that has an extension, so the existence checks
			// see the final name.
			file = addExtension(file);
			if (file == null || !file.exists()) {
				if (file == null) {
					JOptionPane
						.showMessageDialog(
							this,
							Intl
								.intl(	"The specified path does not exist. Please create the directory or save to an existing directory."),
							Intl.intl("Directory does not exist"), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else {
					// Only names of files that don't exist yet are checked for illegal characters.
					if (!isFilenameLegal(file.getAbsolutePath())) {
						JOptionPane
							.showMessageDialog(
								this,
								Intl
									.intl(	"Cannot create the specified path because it contains any of the following illegal characters:\n: * ? \" < > |"),
								Intl.intl("Illegal Characters"), JOptionPane.INFORMATION_MESSAGE);
						return;
					}
					File parent = file.getParentFile();
					if (!parent.exists()) {
						if (getAllowPathCreate()) {
							// mkdir creates one level only. If more than one ancestor is missing,
							// it fails and the message is shown.
							if (!parent.mkdir()) {
								JOptionPane
									.showMessageDialog(
										this,
										Intl
											.intl(	"Could not create the specified path. Please enter a valid pathname where you have write access."),
										Intl.intl("Could not create path"), JOptionPane.INFORMATION_MESSAGE);
								return;
							}
						} else {
							JOptionPane
								.showMessageDialog(
									this,
									Intl
										.intl(	"The specified path does not exist. Please create the directory or save to an existing directory."),
									Intl.intl("Directory does not exist"), JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
			} else {
				// Read-only files are refused before any overwrite prompt.
				if (!file.canWrite()) {
					JOptionPane
						.showMessageDialog(
							this,
							Intl
								.intl(	"File is read-only. Please choose another file name."),
							Intl.intl("Read-only"), JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (d_promptOverwrite) {
					int ret = JOptionPane.showOptionDialog(this, Intl
						.intl(	"File already exists. Overwrite?"), Intl
						.intl(	"Overwrite existing file?"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, null, null);
					// Any answer other than Yes, including closing the prompt, keeps the dialog
					// open.
					if (ret != JOptionPane.YES_OPTION) return;
				}
			}
		} else if (getDialogType() == JFileChooser.OPEN_DIALOG) {
			file = addExtension(file);
			// The extension is added first, so typing "data" can match an existing "data.ext".
			if (d_mustExist && (file == null || !file.exists())) {
				JOptionPane
					.showMessageDialog(
						this,
						Intl
							.intl("Can't find selected file. Please select an existing file."),
						Intl.intl("Can't find file"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
		}
		super.approveSelection();
	}

	/**
	 * Add an extension based on the contents of a File. <br>
	 * Take the eventual file name and if it doesn't have one add the extension of the current file
	 * filter to the name.
	 */
	private File addExtension(File file) {
		FileFilter filter = getFileFilter();
		if (filter instanceof ExampleFileFilter) {
			ExampleFileFilter exampleFilter = (ExampleFileFilter) filter;
			String[] exts = exampleFilter.getFilters();
			if (file != null && exts != null && exts.length > 0) {
				String fileName = null;
				try {
					fileName = file.getCanonicalPath();
				} catch (IOException e) {
					fileName = file.getAbsolutePath();
				}
				if (new File(fileName).getName().indexOf('.') < 0) {
					// No extension - add one
					file = new File(fileName + '.' + exts[0]);
					// Stored back so super.approveSelection() reports the extended name.
					setSelectedFile(file);
				}
			}
		}
		return file;
	}

	/** {@inheritDoc} */
	@Override
	public void resetChoosableFileFilters() {
		d_allSupportedTypesFilter.resetFilters();
		// The superclass re-adds the accept-all filter. The check below keeps it out of the
		// composite.
		super.resetChoosableFileFilters();
	}

	/** {@inheritDoc} */
	@Override
	public void addChoosableFileFilter(FileFilter filter) {
		super.addChoosableFileFilter(filter);
		// Every added filter becomes the current one, so the last filter added wins.
		setFileFilter(filter);
		// The accept-all filter is kept out so that "All Supported Types" does not accept every
		// file.
		if (d_allSupportedTypesFilter != null && !(filter == getAcceptAllFileFilter())) {
			d_allSupportedTypesFilter.addFilter(filter);
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean removeChoosableFileFilter(FileFilter filter) {
		boolean returnVal = super.removeChoosableFileFilter(filter);
		if (d_allSupportedTypesFilter != null) {
			d_allSupportedTypesFilter.removeFilter(filter);
		}
		return returnVal;
	}

	/**
	 getAllSupportedTypesFilter.*/
	public CompositeFileFilter getAllSupportedTypesFilter() {
		return d_allSupportedTypesFilter;
	}

	/**
	 setAllSupportedTypesFilterEnabled.
	 @param flag
	 */
	public void setAllSupportedTypesFilterEnabled(boolean flag) {
		if (flag) {
			// Calls super directly so the composite is not added into itself.
			super.addChoosableFileFilter(d_allSupportedTypesFilter);
			setFileFilter(d_allSupportedTypesFilter);
		} else {
			super.removeChoosableFileFilter(d_allSupportedTypesFilter);
		}
	}

	/**
	Selects the first choosable filter that accepts the given file. Without a file,
	the accept-all filter is replaced by the first choosable filter.
	@param desiredFile
	*/
	public void selectFirstAppropriateFilter(File desiredFile) {
		FileFilter[] filters = getChoosableFileFilters();
		// A null file or an empty name counts as no file.
		boolean fNoDesiredFile = desiredFile == null || desiredFile.getName().isEmpty();
		if (!fNoDesiredFile) {
			for (int n = 0; n < filters.length; n++) {
				if (filters[n].accept(desiredFile)) {
					setFileFilter(filters[n]);
					return;
				}
			}
		} else if (filters.length > 0 && getFileFilter().equals(getAcceptAllFileFilter())) {
			setFileFilter(filters[0]);
		}
	}

	private void prepareFilters() {
		if (isAcceptAllFileFilterUsed()) {
			setAcceptAllFileFilterUsed(true);
		}
		File currentFile = getSelectedFile();
		selectFirstAppropriateFilter(currentFile);
	}

	/** {@inheritDoc} */
	@Override
	public int showOpenDialog(Component component) throws HeadlessException {
		prepareFilters();
		// Stays -1, which is JFileChooser.ERROR_OPTION, if showing the dialog throws.
		int numChosen = -1;
		try {
			numChosen = super.showOpenDialog(component);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return numChosen;
	}

	/** {@inheritDoc} */
	@Override
	public int showSaveDialog(Component component) throws HeadlessException {
		prepareFilters();
		int returnValue = super.showSaveDialog(component);
		if (returnValue == JFileChooser.APPROVE_OPTION) {
			File selectedFile = super.getSelectedFile();
			FileFilter currentFilter = getFileFilter();
			if (currentFilter instanceof ExampleFileFilter) {
				//Let the filter append its extension to the chosen file
				ExampleFileFilter exampleFilter = (ExampleFileFilter) currentFilter;
				setSelectedFile(exampleFilter.appendExtension(selectedFile));
			}
		}
		return returnValue;
	}

	public static boolean isFilenameLegal(String pTestname) {
		// A colon is allowed only at index 0 or 1, as in a drive letter. For example, "C:\a\b"
		// passes and "C:\a:b" fails. The name must not be null.
		if (pTestname.lastIndexOf(':') >= 2) return false;
		if (pTestname.indexOf('*') >= 0) return false;
		if (pTestname.indexOf('?') >= 0) return false;
		if (pTestname.indexOf('"') >= 0) return false;
		if (pTestname.indexOf('<') >= 0) return false;
		if (pTestname.indexOf('>') >= 0) return false;
		if (pTestname.indexOf('|') >= 0) return false;
		return true;
	}
}
