/*
 * Menu command that moves the table's selected rows one row down through moveRows(1). It does
 * nothing on a disabled table and gives the table focus before moving.
 */
package melvotra.gui.table;

import melvotra.Intl;
import melvotra.gui.AbstractCommand;

class leanGuiTable$MoveRowDownCmd extends AbstractCommand {

    final leanGuiTable table;

    public leanGuiTable$MoveRowDownCmd(leanGuiTable table) {
        super(Intl.intl("Move Down"), "graphics/Down16.gif");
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
        table.moveRows(1); // one row down
    }

}
