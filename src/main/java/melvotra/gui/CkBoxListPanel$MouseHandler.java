/*
 * Tracks the mouse over the panel's tree and writes the row numbers into the panel's fields, which
 * the renderer reads on repaint. A left press records its row; a left release toggles that row
 * only if it lands on the same valid row, then clears the press.
 */
package melvotra.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTree;

/**
 * Mouse handler.
 *
 */
class CkBoxListPanel$MouseHandler implements MouseListener, MouseMotionListener {
   private final JTree d_tree;
   final CkBoxListPanel panel;

   public CkBoxListPanel$MouseHandler(CkBoxListPanel panel, JTree tree) {
      this.panel = panel;
      d_tree = tree;
   }

   private void over(int x, int y) {
      // getRowForLocation gives -1 when the point is on no row, which the renderer treats as no
      // hover.
      panel.d_overRow = d_tree.getRowForLocation(x, y);
      d_tree.repaint();
   }

   @Override
   public void mouseDragged(MouseEvent e) {
      over(e.getX(), e.getY());
   }

   @Override
   public void mouseMoved(MouseEvent e) {
      over(e.getX(), e.getY());
   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mousePressed(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
         panel.d_mouseDown = d_tree.getRowForLocation(e.getX(), e.getY());
         // Cleared on each press so an earlier release row cannot match the new press.
         panel.d_mouseUp = -1;
         d_tree.repaint();
      }
   }

   @Override
   public void mouseReleased(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
         panel.d_mouseUp = d_tree.getRowForLocation(e.getX(), e.getY());
         // Press on row 2 and release on row 3 gives no toggle; a release off every row gives -1
         // and is ignored.
         if (panel.d_mouseUp >= 0 && panel.d_mouseUp == panel.d_mouseDown) {
            panel.toggleSelected(panel.d_mouseUp);
         }
         panel.d_mouseDown = -1;
         d_tree.repaint();
      }
   }

   @Override
   public void mouseEntered(MouseEvent e) {
   }

   @Override
   public void mouseExited(MouseEvent e) {
      // Hover is recomputed at the exit point rather than simply set to -1.
      over(e.getX(), e.getY());
   }
}
