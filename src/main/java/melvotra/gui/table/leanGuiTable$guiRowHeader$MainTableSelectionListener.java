/*
 * Clears the row header's selection whenever the main table's row or column selection changes. The
 * header's own listener is detached around clearSelection. Without that, the clearing would feed
 * back into the main table and wipe the selection that just changed.
 */
package melvotra.gui.table;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class leanGuiTable$guiRowHeader$MainTableSelectionListener implements ListSelectionListener {
    final leanGuiTable$guiRowHeader d_component;

    leanGuiTable$guiRowHeader$MainTableSelectionListener(leanGuiTable$guiRowHeader component) {
        d_component = component;
    }
    
    @Override
    public void valueChanged(ListSelectionEvent e) {
        d_component.getSelectionModel().removeListSelectionListener(d_component.d_rowHeaderSelList);
        d_component.getColumnModel().getSelectionModel().removeListSelectionListener(d_component.d_rowHeaderSelList);
        d_component.clearSelection();
        d_component.getSelectionModel().addListSelectionListener(d_component.d_rowHeaderSelList);
        d_component.getColumnModel().getSelectionModel().addListSelectionListener(d_component.d_rowHeaderSelList);
    }
}
