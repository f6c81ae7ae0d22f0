/*
 * Removes the selected rows through removeSelectedRows; a selected add row is cleared rather than
 * removed, and nothing is removed when the model is not resizable.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class guiTable$RemoveRowCmd extends AbstractCommand {
    final guiTable table;

    public guiTable$RemoveRowCmd(guiTable table) {
        super( Intl.intl("Remove Row"), "graphics/RowDelete16.gif" );
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled();
    }

    @Override
    public void execute() {
        if( !isEnabled() ) return;
        table.requestFocus();
        table.removeSelectedRows();

    }
}
