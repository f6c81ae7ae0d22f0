package melvotra.gui;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Supplies the popup menu for a mouse event on a component.
 */
public interface ContextMenuModel {
	/** @return the menu to show, or null for none */
	JPopupMenu getContextMenu(MouseEvent e);
}
