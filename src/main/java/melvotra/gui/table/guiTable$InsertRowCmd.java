/*
 * Inserts a blank row before the selected row, or commits the add row when it holds pending input,
 * and is enabled only while the table is enabled and has no sort order.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class guiTable$InsertRowCmd extends AbstractCommand {
    final guiTable table;

    public guiTable$InsertRowCmd(guiTable table) {
        super( Intl.intl("Insert Row"), "graphics/RowInsertBefore16.gif" );
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled() && table.getSortOrder() == guiTable.NONE;
    }

    @Override
    public void execute() {
        if( !isEnabled() ) return;
        table.requestFocus();
        // A model that is not resizable cannot take new rows, so nothing more happens.
        if( !this.table.d_canResize ) return;

        int insertRow  =  table.getSelectedRow();
        // When the add row is selected and has been typed into or is being edited, validateData
        // commits it as a real row in place of inserting a blank one.
        if( table.isAddRow( insertRow ) && ( table.d_addRowModified || table.isEditing()) ) {
            // if added info in the add row then validate it
            table.validateData(false, true);
        } else {
            // With no selection the row goes before the last row, or at 0 in an empty table; with
            // three model rows plus an add row, getRowCount is 4 and the blank row is inserted at
            // 3, just above the add row.
            if( insertRow < 0 ) { //-1 for nil selection
                if( table.getRowCount() == 0 ) {
                    insertRow = 0;
                } else {
                    insertRow = table.getRowCount()-1;
                }
            }
            if( table.getCellEditor() != null ) {
                // This runs before the insert, while the editing row index still points at the row
                // being edited.
                table.getCellEditor().stopCellEditing(); // end editing without losing data
            }
            ((ResizableTableModel) table.d_baseModel).insertRow(insertRow, table.allocateRow());
            table.setRowSelectionInterval(insertRow, insertRow);
        }
    }
}
