/*
 * Text field whose paste and copy use the system clipboard directly and always work on the whole
 * text, not the selection or caret position.
 */
package melvotra.license;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import melvotra.gui.guiTextField;

public class ClipboardTextArea
	extends guiTextField
{

	private static final long	serialVersionUID	= -411244286137513552L;
	

    public ClipboardTextArea() {
		super();
	}

	public ClipboardTextArea( String string ) {
		super( string );
	}


	/**
     * Overridden method with specific paste behavior.
     */
    @Override
    public void paste()
    {
        // Replaces the entire text with the clipboard string. Any failure, such as a null
        // Transferable from an empty clipboard or content that is not text, is caught by the
        // Throwable handler and leaves the text unchanged.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        Transferable tr = clipboard.getContents( this );

        String txt;
        try
        {
            txt = (String)tr.getTransferData( DataFlavor.stringFlavor );
        }
        // Couldn't get text from the clipboard
        catch ( Throwable t )
        {
            return;
        }

        setText( txt );
    }


    /**
     * Overridden method with specific copy behavior.
     */
    @Override
    public void copy()
    {
        // Copies the full text whatever the selection; with a null owner, nothing is notified when
        // another program later replaces the clipboard.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard clipboard = toolkit.getSystemClipboard();
        StringSelection ss = new StringSelection( getText() );
        clipboard.setContents( ss, null );
    }
}
