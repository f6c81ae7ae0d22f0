package melvotra.gui.table;

import melvotra.Intl;

/**
 * Copy the current selection to the system clipboard and delete it from the table.
 */
public class guiTable$CutCmd extends guiTable$TableCommand {

    /**
     * Triggered by Ctrl+X through CUT_ACCEL. Runs cut(), which copies and then clears.
     */
    public guiTable$CutCmd(guiTable table) {
        super( table, Intl.intl("Cut"), "graphics/Cut16.gif", guiTable.CUT_ACCEL, (e,t) -> { t.cut(); } );
    }

}
