/*
 * Single check box reused to draw every tree row: it takes the row's text and sets rollover,
 * armed, pressed and checked from the panel's mouse rows and selection flags.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * internal check box rendering panel.
 */
class CkBoxListPanel$LayerCkRenderer extends guiCheckBox implements TreeCellRenderer {
   private static final long serialVersionUID = 743524847515798683L;
   final CkBoxListPanel panel;

   public CkBoxListPanel$LayerCkRenderer(CkBoxListPanel panel, Color backColor) {
      super("");
      this.panel = panel;

      Insets insets = getMargin();
      // Adds a 3-pixel left margin before the box.
      insets.left = 3;
      setMargin(insets);

      setBackground(backColor);
      setBorderPaintedFlat(true);
   }

   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
         boolean expanded, boolean leaf, int row, boolean hasFocus) {
      setText(value.toString());
      // Rollover shows only while hovering a row that is not pressed; armed and pressed need the
      // pointer still over the pressed row, so dragging off clears the pressed look.
      getModel().setRollover(panel.d_mouseDown != row && panel.d_overRow == row);
      getModel().setArmed(panel.d_mouseDown == row && panel.d_overRow == row);
      getModel().setPressed(panel.d_mouseDown == row && panel.d_overRow == row);
      getModel().setSelected(panel.isSelected(row));
      return this;
   }
}
