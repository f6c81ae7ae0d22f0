/*
 * Mirrors the row header's selection onto the main table, selecting each chosen header row across
 * all of the main table's columns.
 */
package melvotra.gui.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowHeaderSelectionListener implements ListSelectionListener
{
	final guiRowHeader header;
	RowHeaderSelectionListener(guiRowHeader header)
	{
		super();
		this.header = header;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// The main table's listener is detached during the update, since otherwise each change
		// here would clear the header selection being copied.
		header.d_mainTable.getSelectionModel().removeListSelectionListener(header.d_mainTableSelList);
		header.d_mainTable.getColumnModel().getSelectionModel().removeListSelectionListener(header.d_mainTableSelList);
		header.d_mainTable.clearSelection();
		for (int row : header.getSelectedRows())
			header.d_mainTable.addRowSelectionInterval(row, row);
		// Selecting columns 0 to count-1 highlights every chosen row fully.
		header.d_mainTable.setColumnSelectionInterval(0, header.d_mainTable.getColumnCount()-1);
		header.d_mainTable.getSelectionModel().addListSelectionListener(header.d_mainTableSelList);
		header.d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(header.d_mainTableSelList);
	}
}
