/*
 * Toggle button labelled from a Command, which it executes on each press. updateEnabled refreshes
 * the command's status and copies only the enabled flag, so the pressed state is left to the
 * button itself.
 */
package melvotra.gui;

import javax.swing.JToggleButton;

/**
 * Command JToggleButton helper. When pressed, execute command.
 *
 */
public class CmdToggleButton extends JToggleButton {

   private static final long serialVersionUID = 5064235121728046406L;

//------------------
// Private attributes
   final Command d_command;

//--------------

   public CmdToggleButton(Command command) {
      d_command = command;

      setText(d_command.name());
      setIcon(d_command.icon());

      addActionListener(new CmdToggleButton$CmdListener());
      addChangeListener(new CmdToggleButton$HelpListener());
   }

//---------
// Methods
   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
   }
}
