/*
 * Clears the row header's selection whenever the main table's row or column selection changes.
 */
package melvotra.gui.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class MainTableSelectionListener implements ListSelectionListener
{
	final guiRowHeader header;
	MainTableSelectionListener(guiRowHeader header)
	{
		this.header = header;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// The header's own listener is detached while clearing so the clear does not echo back
		// into the main table, then reattached.
		header.getSelectionModel().removeListSelectionListener(header.d_rowHeaderSelList);
		header.getColumnModel().getSelectionModel().removeListSelectionListener(header.d_rowHeaderSelList);
		header.clearSelection();
		header.getSelectionModel().addListSelectionListener(header.d_rowHeaderSelList);
		header.getColumnModel().getSelectionModel().addListSelectionListener(header.d_rowHeaderSelList);
	}
}
