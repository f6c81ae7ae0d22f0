/*
 * Enables or shows a fixed set of components together; enabling goes through Utils.setEnabled,
 * while visibility is set on each component.
 */
package melvotra.gui;

import java.awt.Component;

/**
 * Components that are enabled, shown and hidden together. Enabling goes into plain containers.
 */
public class ComponentGroup {
	private final Component[] d_comps;

	public ComponentGroup(Component... comps) {
		// The array is kept as passed, not copied.
		d_comps = comps;
	}

	public void setEnabled(boolean b) {
		Utils.setEnabled(d_comps, b);
	}

	public void setVisible(boolean b) {
		for (Component c : d_comps) c.setVisible(b);
	}
}
