/*
 * Turns mouse events on the tree into checkbox toggles, storing the hover, press and release rows
 * in panel fields that the renderer reads on repaint. A left press records its row, and the
 * matching left release toggles that item only when it lands on the same row; each change repaints
 * the tree.
 */
package melvotra.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JTree;

class TypedCkBoxListPanel$MouseHandler<T> implements MouseListener, MouseMotionListener {
	private final JTree d_tree;
	final TypedCkBoxListPanel<T> d_panel;

	public TypedCkBoxListPanel$MouseHandler(TypedCkBoxListPanel<T> panel, JTree tree) {
		d_panel = panel;
		d_tree = tree;
	}

	private void over(int x, int y) {
		d_panel.d_overRow = d_tree.getRowForLocation(x, y);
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
			d_panel.d_mouseDown = d_tree.getRowForLocation(e.getX(), e.getY());
			d_panel.d_mouseUp = -1;
			d_tree.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON1) {
			d_panel.d_mouseUp = d_tree.getRowForLocation(e.getX(), e.getY());
			// getRowForLocation gives -1 off any row, so releasing over empty space never toggles.
			if (d_panel.d_mouseUp >= 0 && d_panel.d_mouseUp == d_panel.d_mouseDown) {
				// press and release on the same row toggles that item
				TypedCkBoxListPanel$Node node = (TypedCkBoxListPanel$Node) ((TypedCkBoxListPanel$Node) d_tree
						.getModel().getRoot()).getChildAt(d_panel.d_mouseUp);
				// The row number works as a child index because the root is hidden and every row
				// is a direct child of it.
				@SuppressWarnings("unchecked")
				T actualObject = (T) node.getUserObject();
				d_panel.toggleSelected(actualObject);
			}
			d_panel.d_mouseDown = -1;
			d_tree.repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {

	}

	@Override
	public void mouseExited(MouseEvent e) {
		over(e.getX(), e.getY());
	}
}
