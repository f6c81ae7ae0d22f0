package melvotra.gui.table;

import javax.swing.table.AbstractTableModel;

/** 
* Because this component is derived from a JTable, which should be
* connected to a data model, this class makes sure that no operations
* are done on this non-existing data model
*/
class leanGuiTable$guiRowHeader$guiRowHeaderModel extends AbstractTableModel {

    private static final long serialVersionUID = -9169880044918888910L;

    final leanGuiTable$guiRowHeader d_component;
    
    leanGuiTable$guiRowHeader$guiRowHeaderModel(leanGuiTable$guiRowHeader component) {
        d_component = component;
    }

    public int getRowCount() {
        // Reports 0 rows until the main table is set, which happens after setModel in the row
        // header constructor.
        return (d_component.d_mainTable == null) ? 0 : d_component.d_mainTable.getRowCount();
    }

    public int getColumnCount() {
        return 1;
    }

    public Object getValueAt(int row, int column) {
        // The add row is labelled "*". Other rows show 1-based numbers.
        if (d_component.d_mainTable.isAddRow(row)) {
            return "*";
        }

        // let's render myself
        return Integer.valueOf(row + 1);
    }
}
