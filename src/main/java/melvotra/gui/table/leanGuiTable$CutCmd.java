/*
 * Cut command: runs the table's cut() with the Ctrl+X accelerator and cut icon.
 */
package melvotra.gui.table;

import melvotra.Intl;

public class leanGuiTable$CutCmd extends leanGuiTable$TableCommand {
    public leanGuiTable$CutCmd(leanGuiTable table) {
        super(table, Intl.intl("Cut"), "graphics/Cut16.gif", leanGuiTable.CUT_ACCEL, (ae, t) -> t.cut());
    }
}
