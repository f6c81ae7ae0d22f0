/*
 * Fills in the fixed parts of Command. The name and icon are set once at construction, the command
 * is always enabled, and execute resets the chain-break flag before the subclass's work.
 */
package melvotra.gui;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Command with a fixed name and an icon loaded from a resource path. A path without a leading
 * slash is relative to this package: "graphics/Copy16.gif" is /melvotra/gui/graphics/Copy16.gif.
 */
public abstract class AbstractCommand implements Command {
	private final String d_name;
	private final Icon d_icon;
	/** Set by execute to stop the commands that would run after this one. */
	protected boolean d_breakCommandChain;

	protected AbstractCommand(String name, String iconPath) {
		d_name = name;
		d_icon = loadIcon(iconPath);
	}

	static Icon loadIcon(String iconPath) {
		// A null or empty path means no icon; a path not found as a resource also gives null
		// instead of an exception.
		if (iconPath == null || iconPath.isEmpty()) return null;
		URL url = AbstractCommand.class.getResource(iconPath);
		return url != null ? new ImageIcon(url) : null;
	}

	@Override public String name() { return d_name; }
	@Override public Icon icon() { return d_icon; }
	@Override public boolean isEnabled() { return true; }
	@Override public boolean breakCommandChain() { return d_breakCommandChain; }

	/** Clears the chain break; subclasses run their work after calling this. */
	@Override
	public void execute() {
		d_breakCommandChain = false;
	}

	@Override
	public String toString() { return d_name; }
}
