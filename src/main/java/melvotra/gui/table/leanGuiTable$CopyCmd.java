/*
 * Copy command: runs the table's copy() with the Ctrl+C accelerator and copy icon.
 */
package melvotra.gui.table;

import melvotra.Intl;

public class leanGuiTable$CopyCmd extends leanGuiTable$TableCommand {
    public leanGuiTable$CopyCmd(leanGuiTable table) {
        super(table, Intl.intl("Copy"), "graphics/Copy16.gif", leanGuiTable.COPY_ACCEL, (ae, t) -> t.copy());
    }
}
