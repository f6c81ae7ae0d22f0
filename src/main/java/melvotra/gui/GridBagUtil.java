/*
 * Wraps the building of GridBagConstraints into positional calls, with defaults filled in step by
 * step: no fill and no weight, then a WEST anchor, and zero internal padding in every case. The
 * glue helpers read the constraints already in the container to find the first free column and
 * row. They then place a stretching filler there.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

/**
 * Static helpers that add components to a container laid out by a GridBagLayout.
 */
public final class GridBagUtil {
	private GridBagUtil() {}

	/** Adds at (x, y) spanning w by h cells with the given insets; no fill, no weight, anchored left. */
	public static void add(Container c, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right) {
		add(c, comp, x, y, w, h, top, left, bottom, right, GridBagConstraints.NONE, 0.0, 0.0);
	}

	public static void add(Container c, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right, int fill, double wx, double wy) {
		add(c, comp, x, y, w, h, top, left, bottom, right, fill, wx, wy, GridBagConstraints.WEST);
	}

	public static void add(Container c, Component comp, int x, int y, int w, int h,
			int top, int left, int bottom, int right, int fill, double wx, double wy, int anchor) {
		// The Insets arguments are in top, left, bottom, right order, and the internal padding is
		// always zero.
		c.add(comp, new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill, new Insets(top, left, bottom, right), 0, 0));
	}

	/**
	 * Adds an empty cell below and right of everything in c that takes all spare room, so the
	 * other cells keep to the top left.
	 */
	public static void addGlue(Container c) {
		int[] end = end(c);
		// The glue takes both the first free column and the first free row, so it sits diagonally
		// past every cell. Its weights of 1.0 in both directions take all spare space.
		add(c, Box.createGlue(), end[0], end[1], 1, 1, 0, 0, 0, 0, GridBagConstraints.BOTH, 1.0, 1.0);
	}

	/** Adds an empty row below everything in c that takes all spare height. */
	public static void addVerticalGlue(Container c) {
		// REMAINDER makes the row span the full width, and only its y weight is set, so it absorbs
		// extra height but no width.
		add(c, Box.createVerticalGlue(), 0, end(c)[1], GridBagConstraints.REMAINDER, 1, 0, 0, 0, 0,
				GridBagConstraints.VERTICAL, 0.0, 1.0);
	}

	/** The first free column and row after the cells of c; a spanning-to-the-end cell counts as one. */
	private static int[] end(Container c) {
		int[] end = {0, 0};
		// A container without a GridBagLayout gives (0, 0), so glue goes to the first cell.
		if (!(c.getLayout() instanceof GridBagLayout)) return end;
		GridBagLayout gbl = (GridBagLayout) c.getLayout();
		for (Component comp : c.getComponents()) {
			GridBagConstraints gbc = gbl.getConstraints(comp);
			// Negative RELATIVE positions count as column 0, and a REMAINDER or RELATIVE width (0
			// or -1) counts as one cell. For example, gridx 2 with gridwidth 3 ends at column 5.
			end[0] = Math.max(end[0], Math.max(0, gbc.gridx) + Math.max(1, gbc.gridwidth));
			end[1] = Math.max(end[1], Math.max(0, gbc.gridy) + Math.max(1, gbc.gridheight));
		}
		return end;
	}
}
