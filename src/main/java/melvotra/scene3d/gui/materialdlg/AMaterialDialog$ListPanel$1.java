/*
 * An observer that repaints its list panel on every notification, whatever the subject or
 * argument.
 */
package melvotra.scene3d.gui.materialdlg;

import java.util.Observable;
import java.util.Observer;

class AMaterialDialog$ListPanel$1 implements Observer {
   final AMaterialDialog$ListPanel panel;

   AMaterialDialog$ListPanel$1(final AMaterialDialog$ListPanel panel) {
      this.panel = panel;
   }

   @Override
   public void update(final Observable subject, final Object arg) {
      this.panel.repaint();
   }
}
