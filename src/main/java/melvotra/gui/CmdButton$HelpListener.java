/*
 * Change listener with an empty body; button state changes are ignored.
 */
package melvotra.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CmdButton$HelpListener implements ChangeListener {
   @Override
   public void stateChanged(ChangeEvent e) {
   }
}
