/*
 * Runs the command of the CmdButton that fired the event; any other source fails the cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener. Execute command.
 */
class CmdButton$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdButton btn = (CmdButton) e.getSource();
      btn.d_command.execute();
   }
}
