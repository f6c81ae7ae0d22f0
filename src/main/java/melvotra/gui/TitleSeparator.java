/*
 * Lays out a title label and a horizontal line in one grid row, with the line stretching over the
 * rest of the width.
 */
package melvotra.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A section title: a label followed by a line filling the rest of the width.
 */
public class TitleSeparator extends JPanel {
	private static final long serialVersionUID = 1L;

	public TitleSeparator(String title) {
		super(new GridBagLayout());
		// The six-pixel right inset keeps a gap between the title and the line.
		add(new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 6), 0, 0));
		// A weight of 1 and horizontal fill give the line all the extra width, and the center
		// anchor aligns it vertically with the label.
		add(new JSeparator(), new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
}
