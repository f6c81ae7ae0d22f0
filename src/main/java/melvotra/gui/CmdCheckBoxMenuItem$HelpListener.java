/*
 * Casts the change source to CmdCheckBoxMenuItem and checks whether it is armed; nothing follows
 * either way.
 */
package melvotra.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CmdCheckBoxMenuItem$HelpListener implements ChangeListener {
   @Override
   public void stateChanged(ChangeEvent e) {
      CmdCheckBoxMenuItem item = (CmdCheckBoxMenuItem) e.getSource();
      if(item.isArmed()) {
      }
   }
}
