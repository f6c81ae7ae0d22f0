/*
 * Copies a row header selection onto the main table as whole rows. Each header-selected row is
 * selected, and the column selection spans every column. The main table's listener is removed
 * meanwhile, since each change here would otherwise fire it and clear the header selection being
 * copied.
 */
package melvotra.gui.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class leanGuiTable$guiRowHeader$RowHeaderSelectionListener implements ListSelectionListener {
    final leanGuiTable$guiRowHeader d_component;

    leanGuiTable$guiRowHeader$RowHeaderSelectionListener(leanGuiTable$guiRowHeader component) {
        d_component = component;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        d_component.d_mainTable.getSelectionModel().removeListSelectionListener(d_component.d_mainTableSelList);
        d_component.d_mainTable.getColumnModel().getSelectionModel().removeListSelectionListener(d_component.d_mainTableSelList);
        d_component.d_mainTable.clearSelection();
        for (int row : d_component.getSelectedRows()) {
            d_component.d_mainTable.addRowSelectionInterval(row, row);
        }
        d_component.d_mainTable.setColumnSelectionInterval(0, d_component.d_mainTable.getColumnCount() - 1);
        d_component.d_mainTable.getSelectionModel().addListSelectionListener(d_component.d_mainTableSelList);
        d_component.d_mainTable.getColumnModel().getSelectionModel().addListSelectionListener(d_component.d_mainTableSelList);
    }
}
