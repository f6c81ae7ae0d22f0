package melvotra.gui.table;

import java.awt.event.ActionEvent;
import java.util.function.BiConsumer;

import javax.swing.Action;
import javax.swing.KeyStroke;

import melvotra.gui.CommandAction;
import melvotra.gui.WaitCursorMgr;

/**
 * Holds a table action, combines an action with a table trigger.
 */
public abstract class guiTable$TableCommand extends CommandAction {
    private final guiTable d_table;
    private BiConsumer<ActionEvent, guiTable> d_action;
    
    public guiTable$TableCommand( guiTable table, String title, String iconUrl, KeyStroke accel, BiConsumer<ActionEvent, guiTable> action ) {
        super( title, iconUrl);
        d_table = table;
        // guiTable's constructor reads this ACCELERATOR_KEY to bind the shortcut.
        putValue(Action.ACCELERATOR_KEY, accel);
        d_action = action;
    }


    /**
     * Returns the table for which the command is bound.
     * <p>
     * Warning: do not bind the command to
     * any table other than this one as it will introduce <b>undefined</b>
     * behavior.
     *
     * @return the table to which this command is bound.
     */
    public guiTable getTable() {
        return d_table;
    }
    
    /**
     * Sets the enveloping action.
     * @param action
     */
    public void setAction( BiConsumer<ActionEvent, guiTable> action ) {
        // Replaces the behaviour for the menu and the shortcut alike, since both use this command.
        d_action = action;
    }
    
    
    public BiConsumer<ActionEvent, guiTable> getAction() {
        return d_action;
    }
    
    @Override
    public boolean isEnabled() {
        // The command is enabled exactly when its table is.
        return d_table.isEnabled();
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        if( !isEnabled() ) return;
        // The wait cursor is cleared in finally, even if the action throws. Focus returns to the
        // table only after a normal finish.
        final WaitCursorMgr wcm = new WaitCursorMgr(d_table);
        wcm.beginWaitCursor();

        try {
            d_action.accept(e, d_table);
            d_table.requestFocus();
        } finally {
            wcm.endWaitCursor();
        }
    }
}
