package melvotra.gui;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.stage.DirectoryChooser;

import javax.swing.JOptionPane;

import melvotra.Intl;

/**
 * Javafx will throw an exception if the FileChooser is used outside of a javafx application thread.
 * If using swing, this will get triggered most easily when trying to open the default FileChooser, which will
 * construct a JavaFX FileChooser somewhere down the line.  This class provides a way to create a FileChooser
 * (which is based on a supplier so can be used more than once) on the JavaFX thread and get the result from a 
 * non JavaFX thread.
 * 
 * WARNING: This will "lock up" the calling thread until the file chooser dialog is closed.  Depending on the operation
 * 			being performed in the UI thread that issues this call, some operations may not complete until the fileChooser
 * 			is dismissed.
 *
 */
public class SynchronousJFXDirectoryChooser {
	private final Supplier<DirectoryChooser> DirectoryChooserFactory;
	
	public SynchronousJFXDirectoryChooser(Supplier<DirectoryChooser> DirectoryChooserFactory) {
		this.DirectoryChooserFactory = DirectoryChooserFactory;
	}
	
	/**
	 * Allow client to set any property or call the desired method, but wrap in callable so that operation happens on the FX thread.
	 */
	public <T> T showDialog(Function<DirectoryChooser, T> directoryChooserFunction) {
		// Uses a timeout value of one second.
		return showDialog(directoryChooserFunction, 1, TimeUnit.SECONDS);
	}
	
	/**
	 * Allow client to set any property or call the desired method, but wrap in callable so that operation happens on the FX thread.
	 */
	public <T> T showDialog(Function<DirectoryChooser, T> directoryChooserFunction, long timeout, TimeUnit units) {
		// A new chooser is built on every call, inside the callable, so it is created along with
		// the function's work and not on this thread.
		Callable<T> directoryChooser = () -> directoryChooserFunction.apply(DirectoryChooserFactory.get());
		
		SynchronousJFXCaller<T> fxCaller = new SynchronousJFXCaller<T>(directoryChooser);
		try {
			return fxCaller.call(timeout, units);
		} catch (Exception e) {
			// Any failure is shown in an unowned error dialog, and null is returned. Callers get
			// null both on failure and when the dialog is cancelled.
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), Intl.intl("File Chooser Error"), JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	public File showDirDialog() {
		// No owner window is given, so the dialog is not tied to any Swing frame.
		return showDialog((DirectoryChooser l) -> l.showDialog(null));
	}
}
