/*
 * Menu command without an icon that empties the table through clearRows. clearRows discards any
 * open edit and also resets the add row.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

/** Removes all rows from the table */
class leanGuiTable$RemoveAllCmd extends AbstractCommand {

    final leanGuiTable table;

    public leanGuiTable$RemoveAllCmd(leanGuiTable table) {
        super(Intl.intl("Remove All"), (String) null);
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
        table.clearRows();
    }
}
