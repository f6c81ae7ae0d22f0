/*
 * Runs the command of the CmdMenuItem that fired the event; any other source fails the cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener. Execute Command.
 */
class CmdMenuItem$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdMenuItem mi = (CmdMenuItem) e.getSource();
      mi.d_command.execute();
   }
}
