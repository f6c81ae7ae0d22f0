/*
 * Button that takes its text, icon and initial enabled state from a Command and executes the
 * command on each click. updateEnabled asks the command to refresh its status before copying its
 * enabled flag.
 */
package melvotra.gui;

import javax.swing.JButton;

/**
 * Command JButton helper. When pressed, execute command.
 *
 */
public class CmdButton extends JButton {

   private static final long serialVersionUID = -2718136659371589175L;

//------------------
// Private attributes

   final Command d_command;

//--------------
// Constructors

   public CmdButton(Command command) {
      d_command = command;
      setText(d_command.name());
      setIcon(d_command.icon());
      setEnabled(d_command.isEnabled());

      addActionListener(new CmdButton$CmdListener());
      addChangeListener(new CmdButton$HelpListener());
   }

//---------
// Methods

   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
   }
}
