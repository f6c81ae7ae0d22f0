/*
 * Paints each tree row as a checkbox, labelled by the panel's describe function and checked from
 * its selection map. One component is reconfigured and returned for every row, and its hover and
 * press looks come from row indexes that the mouse handler stores in the panel.
 */
package melvotra.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

class TypedCkBoxListPanel$LayerCkRenderer<T> extends guiCheckBox implements TreeCellRenderer {
	private static final long serialVersionUID = 743524847515798683L;
	final TypedCkBoxListPanel<T> d_panel;

	public TypedCkBoxListPanel$LayerCkRenderer(TypedCkBoxListPanel<T> panel, Color bg) {
		super("");
		d_panel = panel;
		Insets m = getMargin();
		m.left = 3;
		setMargin(m);
		setBackground(bg);
		setBorderPaintedFlat(true);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		if (value instanceof TypedCkBoxListPanel$Node) {
			TypedCkBoxListPanel$Node node = (TypedCkBoxListPanel$Node) value;
			Object userObj = node.getUserObject();
			// Only user objects of the panel's item class get a label and a check state.
			if (d_panel.d_clazz.isInstance(userObj)) {
				@SuppressWarnings("unchecked")
				T actualObject = (T) userObj;
				setText(d_panel.d_describeItem.apply(actualObject));
				getModel().setSelected(d_panel.isSelected(actualObject));
			}
		}
		// For example, pressing row 2 and dragging to row 3 shows rollover on row 3, and row 2 is
		// no longer armed.
		getModel().setRollover(d_panel.d_mouseDown != row && d_panel.d_overRow == row);
		getModel().setArmed(d_panel.d_mouseDown == row && d_panel.d_overRow == row);
		getModel().setPressed(d_panel.d_mouseDown == row && d_panel.d_overRow == row);
		return this;
	}

}
