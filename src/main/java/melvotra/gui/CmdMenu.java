package melvotra.gui;

import javax.swing.JMenu;

/**
 * Menu helper. Populates with cmdMenuItems and updates contents before displayed.
 *
 */
public class CmdMenu extends JMenu {

   private static final long serialVersionUID = 3312359443961782451L;

   public CmdMenu(String title) {
      super(title);
   }

//---------
// Methods
   public CmdMenuItem add(Command command) {
      CmdMenuItem newItem = new CmdMenuItem(command);
      add(newItem);
      return newItem;
   }

   // Update each item's state before
   // being displayed.
   @Override
   public void menuSelectionChanged(boolean isIncluded) {
      // Runs only when the menu becomes selected, before super shows the popup, so items appear
      // with current states.
      if (isIncluded) {
         for (int i = 0; i < getMenuComponentCount(); i++) {
            // Items not implementing CmdMenuItemInterface, such as separators, are left alone.
            if (getMenuComponent(i) instanceof CmdMenuItemInterface) {
               CmdMenuItemInterface item = (CmdMenuItemInterface) getItem(i);
               item.updateEnabled();
            }
         }
      }

      super.menuSelectionChanged(isIncluded);
   }
}
