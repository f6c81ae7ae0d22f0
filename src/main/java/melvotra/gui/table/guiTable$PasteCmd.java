package melvotra.gui.table;

import melvotra.Intl;

/**
 * Paste the contents of the system clipboard into the table.
 */
public class guiTable$PasteCmd extends guiTable$TableCommand {

    public guiTable$PasteCmd(guiTable table) {
        // Bound to Ctrl+V. guiTable.setPasteAction can replace the default action.
        super( table, Intl.intl("Paste"), "graphics/Paste16.gif", guiTable.PASTE_ACCEL, new guiTable$PasteAction() );
    }
}
