/*
 * Runs the command of the CmdComboBox that fired the event; any other source fails the cast.
 */
package melvotra.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * When changed, execute Command.
 */
class CmdComboBox$CmdListener implements ActionListener {
   @Override
   public void actionPerformed(ActionEvent e) {
      CmdComboBox btn = (CmdComboBox) e.getSource();
      btn.d_command.execute();
   }
}
