/*
 * Paste command bound to Ctrl+V. Its behaviour is a replaceable PasteAction, which setPasteAction
 * can swap.
 */
package melvotra.gui.table;

import melvotra.Intl;

public class leanGuiTable$PasteCmd extends leanGuiTable$TableCommand {
    public leanGuiTable$PasteCmd(leanGuiTable table) {
        super(table, Intl.intl("Paste"), "graphics/Paste16.gif", leanGuiTable.PASTE_ACCEL, new leanGuiTable$PasteAction());
    }
}
