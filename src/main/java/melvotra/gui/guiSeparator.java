/*
 * A JSeparator fixed to horizontal orientation.
 */
package melvotra.gui;

import javax.swing.JSeparator;

/**
 * A horizontal separator line.
 */
public class guiSeparator extends JSeparator {
	private static final long serialVersionUID = 1L;

	public guiSeparator() {
		super(HORIZONTAL);
	}
}
