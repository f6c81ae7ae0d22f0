/*
 * Runs the command of the CmdRadioButtonMenuItem that fired the event; any other source fails the
 * cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener. Execute Command.
 */
class CmdRadioButtonMenuItem$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdRadioButtonMenuItem mi = (CmdRadioButtonMenuItem) e.getSource();
      mi.d_command.execute();
   }
}
