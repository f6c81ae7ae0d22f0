package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

/**
 * Inserts a blank row above the selected row, or if none selected above the
 * last row of the table. If the add row is currently edited, validates and
 * commits it instead. If the data isn't valid, the edit remains in progress
 * and no row is added.
 */
class leanGuiTable$InsertRowCmd extends AbstractCommand {

    final leanGuiTable table;

    public leanGuiTable$InsertRowCmd(leanGuiTable table) {
        super(Intl.intl("Insert Row"), "graphics/RowInsertBefore16.gif");
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled();
    }

    @Override
    public void execute() {
        if (!isEnabled())
            return;

        table.requestFocus();

        if (!table.d_canResize)
            return;

        // When the add row is selected with pending values or an open editor, it is validated and
        // committed instead of inserting a blank row.
        int iRow = table.getSelectedRow();
        /* addrow handling */
        if (table.isAddRow(iRow) && (table.d_addRowModified  || table.isEditing()) ) {
            // commit the edited add row
            table.validateData(false, true);
            iRow = table.getRowCount() - 1;
        }
        else {
            /* not addrow, or addrow not modified. */
            //
            // make sure we modify the data at index location if provided, otherwise near the end of table.
            //
            if (iRow < 0)
                iRow = table.getRowCount() == 0 ? 0 : table.getRowCount() - 1;

            // Editing is stopped before the model changes so the edit is not applied to a shifted
            // row.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }

            ((ResizableTableModel) table.d_baseModel).insertRow(iRow, table.allocateRow());
            table.setRowSelectionInterval(iRow, iRow);
        }
    }
}
