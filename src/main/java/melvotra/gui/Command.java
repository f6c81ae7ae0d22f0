/*
 * Defines what menus and buttons need from an operation: a name, an icon, state queries and
 * execute, with defaults for the optional parts.
 */
package melvotra.gui;

import java.util.Arrays;

import javax.swing.Icon;

/**
 * A named, possibly iconed operation that menus, buttons and the application run.
 */
public interface Command {
	String name();
	Icon icon();
	boolean isEnabled();
	/** Selected state for commands shown as check items; false by default. */
	default boolean isSelected() { return false; }
	/** Refreshes the state that isEnabled and isSelected report; nothing by default. */
	default void updateStatus() {}
	void execute();
	/** True when the last execute asked that the commands after it not run (e.g. a vetoed close). */
	boolean breakCommandChain();
	default String helpText() { return name(); }

	/** Returns the commands of a followed by those of b. */
	static Command[] merge(Command[] a, Command[] b) {
		// Example: a of length 2 and b of length 3 give a copy of a with 5 slots, and slots 2 to 4
		// are filled from b; neither input changes.
		Command[] rv = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, rv, a.length, b.length);
		return rv;
	}
}
