/*
 * Runs the command of the CmdToggleButton that fired the event; any other source fails the cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener. Execute command.
 */
class CmdToggleButton$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdToggleButton btn = (CmdToggleButton) e.getSource();
      btn.d_command.execute();
   }
}
