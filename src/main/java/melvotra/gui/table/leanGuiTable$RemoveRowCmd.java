/*
 * Menu command that removes the selected rows through removeSelectedRows. It does nothing on a
 * disabled table, and removeRows ignores the request when the model is not resizable.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

/** Removes the selected row(s) from the table */
class leanGuiTable$RemoveRowCmd extends AbstractCommand {

    final leanGuiTable table;

    public leanGuiTable$RemoveRowCmd(leanGuiTable table) {
        super(Intl.intl("Remove Row"), "graphics/RowDelete16.gif");
        this.table = table;
    }

    @Override
    public boolean isEnabled() {
        return table.isEnabled();
    }

    @Override
    public void execute() {
        if (!isEnabled())
            return;

        table.requestFocus();
        table.removeSelectedRows();
    }
}
