/*
 * Checks both press and release because which event is the popup trigger depends on the platform.
 * A null menu from the model shows nothing.
 */
package melvotra.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the model's context menu where the popup trigger (the right button) was pressed.
 */
public class ContextMenuListener extends MouseAdapter {
	private final ContextMenuModel d_model;

	public ContextMenuListener(ContextMenuModel model) {
		d_model = model;
	}

	@Override public void mousePressed(MouseEvent e) { maybeShow(e); }
	@Override public void mouseReleased(MouseEvent e) { maybeShow(e); }

	private void maybeShow(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		JPopupMenu menu = d_model.getContextMenu(e);
		// The menu appears at the event's coordinates relative to the component that was clicked.
		if (menu != null) menu.show(e.getComponent(), e.getX(), e.getY());
	}
}
