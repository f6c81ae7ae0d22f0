/*
 * Base for table commands whose work is a replaceable callback that receives the action event and
 * the table. actionPerformed skips a disabled table. It runs a WaitCursorMgr on the table around
 * the callback and returns focus to the table afterwards.
 */
package melvotra.gui.table;

import java.awt.event.ActionEvent;
import java.util.function.BiConsumer;

import javax.swing.Action;
import javax.swing.KeyStroke;

import melvotra.gui.CommandAction;
import melvotra.gui.WaitCursorMgr;

public abstract class leanGuiTable$TableCommand extends CommandAction {

    private final leanGuiTable d_table;
    private BiConsumer<ActionEvent, leanGuiTable> d_action; // so that Paste action can be dynamically changed

    public leanGuiTable$TableCommand(leanGuiTable table, String name, String iconPath, KeyStroke key, BiConsumer<ActionEvent, leanGuiTable> action) {
        super(name, iconPath);
        d_table = table;
        // The accelerator is stored on the action, and leanGuiTable reads it back from there when
        // it binds keys.
        putValue(Action.ACCELERATOR_KEY, key);
        d_action = action;
    }

    public leanGuiTable getTable() {
        return d_table;
    }

    public void setAction(BiConsumer<ActionEvent, leanGuiTable> action) {
        d_action = action;
    }
    
    public BiConsumer<ActionEvent, leanGuiTable> getAction() {
        return d_action;
    }

    @Override
    public boolean isEnabled() {
        return d_table.isEnabled();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!isEnabled())
            return;
        WaitCursorMgr waitCursor = new WaitCursorMgr(d_table);
        waitCursor.beginWaitCursor();
        try {
            d_action.accept(e, d_table);
            d_table.requestFocus();
        } finally {
            // The wait cursor ends here even when the callback throws.
            waitCursor.endWaitCursor();
        }
    }
}
