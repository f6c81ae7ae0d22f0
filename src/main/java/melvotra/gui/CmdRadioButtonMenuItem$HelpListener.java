/*
 * Casts the change source to CmdRadioButtonMenuItem and checks whether it is armed; nothing
 * follows either way.
 */
package melvotra.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class CmdRadioButtonMenuItem$HelpListener implements ChangeListener {
   @Override
   public void stateChanged(ChangeEvent e) {
      CmdRadioButtonMenuItem item = (CmdRadioButtonMenuItem) e.getSource();
      if(item.isArmed()) {
      }
   }
}
