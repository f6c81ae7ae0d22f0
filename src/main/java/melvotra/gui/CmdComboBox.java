/*
 * Combo box that executes its Command on each action event, such as picking an item. Unlike the
 * other command widgets it takes no text, icon or enabled state from the command at construction;
 * updateEnabled refreshes the command's status and then copies its enabled flag.
 */
package melvotra.gui;

import javax.swing.JComboBox;

/**
 * ComboBox helper. When changing the item, execute given command.
 *
 */
public class CmdComboBox extends JComboBox {
   private static final long serialVersionUID = 160001698206618172L;

/*-----------------------------------------------------------------------------
 *  Private attributes
 -----------------------------------------------------------------------------*/

   final Command d_command;

/*-----------------------------------------------------------------------------
 *  Constructors
 -----------------------------------------------------------------------------*/

   public CmdComboBox(Command command) {
      d_command = command;

      addActionListener(new CmdComboBox$CmdListener());
   }

//---------
// Methods
   public void updateEnabled() {
      d_command.updateStatus();
      setEnabled(d_command.isEnabled());
   }
}
