/*
 * Builds a popup menu from an array of commands.
 */
package melvotra.gui;

import javax.swing.JPopupMenu;

/**
 * Builds popup menus from commands.
 */
public final class ContextMenu {
	private ContextMenu() {}

	/** One item per command, enabled as the command is now. */
	public static JPopupMenu menuFromCommands(Command[] commands) {
		JPopupMenu menu = new JPopupMenu();
		for (Command cmd : commands) {
			CmdMenuItem item = new CmdMenuItem(cmd);
			// Each item's enabled state is set when the menu is built.
			item.updateEnabled();
			menu.add(item);
		}
		return menu;
	}
}
