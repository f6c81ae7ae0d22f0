/*
 * Ties components' enabled state to a toggle button through item listeners. The link methods wrap
 * the components in a ComponentGroup and hand it to RecursiveLinkStatusListener. The link2 methods
 * set each component directly, once at once and again on every item event.
 */
package melvotra.gui;

import java.awt.Component;

import javax.swing.AbstractButton;

/**
 * Links the enabled state of components to the selected state of a button: they are enabled
 * while it is selected (or, inverted, while it is not). The state is applied at once and on
 * every change of the button.
 */
public final class LinkStatus {
	private LinkStatus() {}

	public static void link(AbstractButton primary, Component... others) {
		link(primary, false, others);
	}

	public static void link(AbstractButton primary, boolean invert, Component... others) {
		link(primary, invert, new ComponentGroup(others));
	}

	public static void link(AbstractButton primary, ComponentGroup others) {
		link(primary, false, others);
	}

	/** Enables the group recursively, into plain containers. */
	public static void link(AbstractButton primary, boolean invert, ComponentGroup others) {
		// The listener gets the invert flag too, so the same group can follow either state of the
		// button.
		primary.addItemListener(new RecursiveLinkStatusListener(primary, others, invert));
	}

	public static void link2(AbstractButton primary, Component... others) {
		link2(primary, false, others);
	}

	/** Enables only the components themselves, not their children. */
	public static void link2(AbstractButton primary, boolean invert, Component... others) {
		Runnable update = () -> {
			// XOR gives enabled = selected when not inverted. With invert true, a selected button
			// disables the components.
			for (Component c : others) c.setEnabled(invert ^ primary.isSelected());
		};
		// Running once immediately makes the components match the button's current state before
		// any change happens.
		update.run();
		primary.addItemListener(e -> update.run());
	}
}
