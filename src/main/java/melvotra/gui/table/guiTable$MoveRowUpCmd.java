/*
 * Moves the selected rows up one place through moveRows(-1), and is enabled only while the table
 * is enabled and unsorted; moveRows does nothing when row 0 is selected.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class guiTable$MoveRowUpCmd extends AbstractCommand {
    final guiTable table;

    public guiTable$MoveRowUpCmd(guiTable table) {
        super( Intl.intl("Move Up"), "graphics/Up16.gif" );
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled() && table.getSortOrder() == guiTable.NONE;
    }

    @Override
    public void execute() {
        if( !isEnabled() ) return;
        table.requestFocus();
        table.moveRows(-1); // up
    }
}
