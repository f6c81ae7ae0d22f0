/*
 * Check box menu item labelled from a Command, which it executes when chosen. Enabled and checked
 * states are not set at construction; updateEnabled refreshes the command's status, then copies
 * both from it.
 */
package melvotra.gui;

import javax.swing.JCheckBoxMenuItem;

/**
 * Command JCheckBoxMenuItem helper. Helps update selected state.
 *
 */
public class CmdCheckBoxMenuItem extends JCheckBoxMenuItem implements CmdMenuItemInterface {
   private static final long serialVersionUID = -7991379306617697981L;

//------------------
// Private attributes
   final Command d_command;

//--------------

   public CmdCheckBoxMenuItem(Command command) {
      d_command = command;

      setText(d_command.name());
      setIcon(d_command.icon());

      addActionListener(new CmdCheckBoxMenuItem$CmdListener());
      addChangeListener(new CmdCheckBoxMenuItem$HelpListener());
   }

   @Override
   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
      setSelected(d_command.isSelected());
   }
}
