package melvotra.license2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import melvotra.gui.guiTextField;

/**
 * Text area which can paste text from clipboard.
 * 
 */
public class ClipboardTextArea extends guiTextField {
	private static final long serialVersionUID = -745690901368121322L;

	public ClipboardTextArea() {
		super();
	}
	
	public ClipboardTextArea(String txt) {
		super(txt);
	}
	
	/** Paste the text from the clipboard into the field. */
	public void paste() {
		Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable t = cp.getContents(this);
		String s;
		try {
			// Any failure, such as an empty clipboard or contents that are not text, leaves the
			// field unchanged.
			s = (String)t.getTransferData(DataFlavor.stringFlavor);
		}
		catch (Throwable e) {
			return;
		}
		setText(s);
	}

	/** Put the text of the field into the clipboard */
	public void copy() {
		// No owner is passed, so nothing is notified when another application takes the clipboard.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(getText()), null);
	}

}
