package melvotra.gui.table;

import melvotra.Intl;

/**
 * Copies the current selection to the system clipboard.
 */
public class guiTable$CopyCmd extends guiTable$TableCommand {

    /**
     * Triggered by Ctrl+C through COPY_ACCEL. The boolean result of copy() is dropped.
     */
    public guiTable$CopyCmd(guiTable table) {
        super( table, Intl.intl("Copy"), "graphics/Copy16.gif", guiTable.COPY_ACCEL, (e,t) -> { t.copy(); } );
    }
}
