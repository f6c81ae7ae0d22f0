/*
 * Offers a serializable object, a plain string, or both as clipboard or drag-and-drop content,
 * each under its own flavor. A null value is simply not offered, and the string flavor is listed
 * first.
 */
package melvotra.io;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class ObjectSelection implements ClipboardOwner, Transferable {
	private final DataFlavor d_serializedFlavor;
	private final Serializable d_object;
	private final String d_string;
	public ObjectSelection(Serializable obj, String string, DataFlavor flavor) {
		d_object = obj;
		d_string = string;
		d_serializedFlavor = flavor;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		List<DataFlavor> dfs = new LinkedList<DataFlavor>();
		if( d_string != null ) {
			dfs.add(DataFlavor.stringFlavor);
		}
		if( d_object != null ) {
			dfs.add(d_serializedFlavor);
		}
		return dfs.toArray(new DataFlavor[dfs.size()]);
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// A flavor counts as supported only if the value it would return is non-null.
		return (d_object != null && flavor.match(d_serializedFlavor)) ||
				(d_string != null && flavor.match(DataFlavor.stringFlavor));
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// The string flavor is checked first, so if the given flavor matches both, the string is
		// returned.
		if( flavor.match(DataFlavor.stringFlavor) && d_string != null ) {
			return d_string;
		}
		else if( flavor.match(d_serializedFlavor) && d_object != null ) {
			return d_object;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * No action is needed when ownership is lost.
	 */
	@Override public void lostOwnership(Clipboard clipboard, Transferable contents) { }

}
