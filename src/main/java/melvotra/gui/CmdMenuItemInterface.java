/*
 * Lets a menu item re-read its command's enabled state on demand.
 */
package melvotra.gui;

/**
 * A menu item bound to a command; CmdMenu refreshes it before the menu opens.
 */
public interface CmdMenuItemInterface {
	void updateEnabled();
}
