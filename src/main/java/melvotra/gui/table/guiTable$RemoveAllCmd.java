/*
 * Empties the table through clearRows, which ends any active edit and removes every row, clearing
 * the add row rather than removing it; a model that is not resizable keeps its rows.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class guiTable$RemoveAllCmd extends AbstractCommand {
    final guiTable table;

    public guiTable$RemoveAllCmd(guiTable table) {
        super( Intl.intl("Remove All"), null );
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
        table.clearRows();

    }
}
