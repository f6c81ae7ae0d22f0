package melvotra.gui;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.embed.swing.JFXPanel;
import javafx.stage.FileChooser;

import javax.swing.JOptionPane;

import melvotra.Intl;

/**
 * Javafx will throw an exception if the FileChooser is used outside of a javafx application thread.
 * If using swing, this will get triggered most easily when trying to open the default FileChooser, which will
 * construct a JavaFX filechooser somewhere down the line.  This class provides a way to create a FileChooser
 * (which is based on a supplier so can be used more than once) on the JavaFX thread and get the result from a 
 * non JavaFX thread.
 * 
 * WARNING: This will "lock up" the calling thread until the file chooser dialog is closed.  Depending on the operation
 * 			being performed in the UI thread that issues this call, some operations may not complete until the fileChooser
 * 			is dismissed.
 *
 */
public class SynchronousJFXFileChooser {
	private final Supplier<FileChooser> fileChooserFactory;
	
	static {
		// Constructing a JFXPanel initializes the javafx platform.
		new JFXPanel();
	}
	
	public SynchronousJFXFileChooser(Supplier<FileChooser> fileChooserFactory) {
		this.fileChooserFactory = fileChooserFactory;
	}
	
	/**
	 * Allow client to set any property or call the desired method, but wrap in callable so that operation happens on the FX thread.
	 */
	public <T> T showDialog(Function<FileChooser, T> fileChooserFunction) {
		// Uses a timeout value of one second.
		return showDialog(fileChooserFunction, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Allow client to set any property or call the desired method, but wrap in callable so that operation happens on the FX thread.
	 */
	public <T> T showDialog(Function<FileChooser, T> fileChooserFunction, long timeout, TimeUnit units) {
		// A fresh FileChooser is built per call inside the callable, so settings from one dialog
		// never carry into the next.
		Callable<T> directoryChooser = () -> fileChooserFunction.apply(fileChooserFactory.get());
		
		SynchronousJFXCaller<T> fxCaller = new SynchronousJFXCaller<T>(directoryChooser);
		try {
			return fxCaller.call(timeout, units);
		} catch (Exception e) {
			// The failure is both logged and shown, parented to the active window. null is then
			// returned, the same as a cancelled dialog.
			e.printStackTrace();
			JOptionPane.showMessageDialog(guiUtil.getActiveWindow(), e.getLocalizedMessage(), Intl.intl("File Chooser Error"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	/**
	 * Shortcut API method, shows an open dialog and returns the chosen file.
	 */
	public File showOpenDialog() {
		// JavaFX returns null when the user cancels, so callers must handle a null file.
		return showDialog((FileChooser l) -> l.showOpenDialog(null));
	}
	
	/**
	 * Shortcut API method, shows a save dialog and returns the chosen file.
	 */
	public File showSaveDialog() {
		return showDialog((FileChooser l) -> l.showSaveDialog(null));
	}
	
	/**
	 * Shortcut API method, shows an open dialog and returns the chosen files.
	 */
	public List<File> showOpenMultipleDialog() {
		// The list is null when the user cancels.
		return showDialog((FileChooser l) -> l.showOpenMultipleDialog(null));
	}
}
