package melvotra.gui.table;

import melvotra.Intl;

/**
 * Deletes the current selection from the table.
 */
public class guiTable$DeleteCmd extends guiTable$TableCommand {
    
    /**
     * Bound to the Delete key. It clears cell values and leaves the rows in place.
     */
    public guiTable$DeleteCmd(guiTable table) {
        super( table, Intl.intl("Delete"), "graphics/RowDelete16.gif", guiTable.DELETE_ACCEL, (e,t) -> { t.delete(); });
    }
}
