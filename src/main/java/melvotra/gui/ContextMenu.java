package melvotra.gui;

import javax.swing.JPopupMenu;

/**
 * Builds popup menus from commands.
 */
public final class ContextMenu {
	private ContextMenu() {}

	/** One item per command, enabled as the command is now; a null command gives a separator. */
	public static JPopupMenu menuFromCommands(Command[] commands) {
		JPopupMenu menu = new JPopupMenu();
		for (Command cmd : commands) {
			if (cmd == null) {
				menu.addSeparator();
			} else {
				CmdMenuItem item = new CmdMenuItem(cmd);
				item.updateEnabled();
				menu.add(item);
			}
		}
		return menu;
	}
}
