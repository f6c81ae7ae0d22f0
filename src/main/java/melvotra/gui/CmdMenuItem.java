/*
 * Menu item whose text, icon and initial enabled state come from a Command, which it executes when
 * chosen. updateEnabled refreshes the command's status before copying the enabled flag.
 */
package melvotra.gui;

import javax.swing.JMenuItem;

/**
 * The JMenuItem helper class.
 *
 */
public class CmdMenuItem extends JMenuItem implements CmdMenuItemInterface {

   private static final long serialVersionUID = 4832729557605773552L;

//------------------
// Private attributes
   final Command d_command;

//--------------

   public CmdMenuItem(Command command) {
      d_command = command;

      setText(d_command.name());
      setIcon(d_command.icon());
      setEnabled(d_command.isEnabled());

      addActionListener(new CmdMenuItem$CmdListener());
      addChangeListener(new CmdMenuItem$HelpListener());
   }

//---------
// Methods

   @Override
   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
   }
}
