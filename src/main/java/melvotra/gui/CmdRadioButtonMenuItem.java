/*
 * Radio menu item labelled from a Command, which it executes when chosen. Enabled and selected
 * states are not set at construction; updateEnabled refreshes the command's status, then copies
 * both from it.
 */
package melvotra.gui;

import javax.swing.JRadioButtonMenuItem;

/**
 * Command JRadioMenuItem helper. Helps update selected state.
 *
 */
public class CmdRadioButtonMenuItem extends JRadioButtonMenuItem implements CmdMenuItemInterface {
   private static final long serialVersionUID = 4815733691305579326L;

//------------------
// Private attributes
   final Command d_command;

//--------------

   public CmdRadioButtonMenuItem(Command command) {
      d_command = command;

      setText(d_command.name());
      setIcon(d_command.icon());

      addActionListener(new CmdRadioButtonMenuItem$CmdListener());
      addChangeListener(new CmdRadioButtonMenuItem$HelpListener());
   }

   @Override
   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
      setSelected(d_command.isSelected());
   }
}
