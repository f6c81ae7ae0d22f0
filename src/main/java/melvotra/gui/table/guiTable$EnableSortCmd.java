/*
 * Toggles column sorting on and off for one table, keeping a selected flag that mirrors whether
 * ascending or descending sorts are allowed and changing the table's d_sortOptions to match on
 * each execute.
 */
package melvotra.gui.table;

import melvotra.gui.AbstractCommand;

class guiTable$EnableSortCmd extends AbstractCommand {
    private boolean d_sortAllowed;
    final guiTable table;

    public guiTable$EnableSortCmd(guiTable table) {
        super("Sort", null );
        this.table = table;
        // Starts selected if either the ascending or descending bit is set, so CAN_SORT_NONE on
        // its own gives false.
        this.d_sortAllowed = (table.d_sortOptions & (guiTable.CAN_SORT_ASCENDING|guiTable.CAN_SORT_DESCENDING))>0;
    }

    @Override
    public boolean isSelected() {
        return d_sortAllowed;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled();
    }

    @Override
    public void execute() {
        if( !isEnabled() ) return;
        table.requestFocus();
        // toggle between unsorted only and all sort orders
        if( d_sortAllowed ) {
            d_sortAllowed = false;
            // Leaving only CAN_SORT_NONE keeps NONE an allowed order, so the setSortOrder call
            // that follows really clears the current sort.
            table.d_sortOptions = guiTable.CAN_SORT_NONE;
            table.setSortOrder( guiTable.NONE );
        } else {
            d_sortAllowed = true;
            table.d_sortOptions |= guiTable.CAN_SORT_ALL;
        }
        table.repaint();
    }
}
