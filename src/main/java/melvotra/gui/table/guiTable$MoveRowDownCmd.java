/*
 * Moves the selected rows down one place through moveRows(1), and is enabled only while the table
 * is enabled and unsorted.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class guiTable$MoveRowDownCmd extends AbstractCommand {
    final guiTable table;

    public guiTable$MoveRowDownCmd(guiTable table) {
        super(Intl.intl("Move Down"), "graphics/Down16.gif" );
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled() && table.getSortOrder() == guiTable.NONE;
    }

    @Override
    public void execute() {
        if( !isEnabled() ) return;
        table.requestFocus(); // allows ComboBoxEditors to terminate properly
        table.moveRows(1); // down
    }
}
