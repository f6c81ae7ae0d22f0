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
      // 1 is ItemEvent.SELECTED; only the newly chosen radio button switches the view, its
      // partner's deselection is ignored.
      if (event.getStateChange() == 1) {
         this.panel.selectedPanel(this.view);
      }

   }
}
