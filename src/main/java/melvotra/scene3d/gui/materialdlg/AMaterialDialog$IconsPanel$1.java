package melvotra.scene3d.gui.materialdlg;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AMaterialDialog$IconsPanel$1 implements ItemListener {
   final AMaterialDialog$IconsPanel$View view;
   final AMaterialDialog$IconsPanel panel;

   AMaterialDialog$IconsPanel$1(final AMaterialDialog$IconsPanel panel, final AMaterialDialog$IconsPanel$View view) {
      this.panel = panel;
      this.view = view;
   }

   @Override
   public void itemStateChanged(final ItemEvent event) {
      // Only the newly chosen radio button switches the view, its partner's deselection is
      // ignored.
      if (event.getStateChange() == ItemEvent.SELECTED) {
         this.panel.selectedPanel(this.view);
      }

   }
}
