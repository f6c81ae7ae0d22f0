/*
 * Runs the command of the CmdCheckBoxMenuItem that fired the event; any other source fails the
 * cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener. Execute Command.
 */
class CmdCheckBoxMenuItem$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdCheckBoxMenuItem mi = (CmdCheckBoxMenuItem) e.getSource();
      mi.d_command.execute();
   }
}
