/*
 * Delete command: runs the table's delete(), clearing selected editable cells, bound to the Delete
 * key.
 */
package melvotra.gui.table;

import melvotra.Intl;

public class leanGuiTable$DeleteCmd extends leanGuiTable$TableCommand {
    public leanGuiTable$DeleteCmd(leanGuiTable table) {
        super(table, Intl.intl("Delete"), "graphics/RowDelete16.gif", leanGuiTable.DELETE_ACCEL, (ae, t) -> t.delete());
    }
}
