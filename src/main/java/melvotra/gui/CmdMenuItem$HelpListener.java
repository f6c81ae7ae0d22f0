/*
 * Casts the change source to CmdMenuItem and checks if it is armed; nothing follows.
 */
package melvotra.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CmdMenuItem$HelpListener implements ChangeListener {
   @Override
   public void stateChanged(ChangeEvent e) {
      CmdMenuItem item = (CmdMenuItem) e.getSource();
      if(item.isArmed()) {
      }
   }
}
