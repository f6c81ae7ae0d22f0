/*
 * Paints a base icon with a second icon over its top right corner and reports a size that fits
 * both. The base is shifted down by the offset, and the decoration is right-aligned to the
 * combined width at the top, so it sticks out past the base's top and right edges.
 */
package melvotra.gui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * An icon painted with a smaller one over its top right corner.
 */
public class DecoratedIcon extends ImageIcon {
	private static final long serialVersionUID = 1L;
	private final Icon d_base;
	private final Icon d_decoration;
	private final int d_offset;

	/** @param offset how far the decoration reaches past the base's right and top edges */
	public DecoratedIcon(Icon base, Icon decoration, int offset) {
		d_base = base;
		d_decoration = decoration;
		d_offset = offset;
	}

	public Icon getBase() { return d_base; }

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		d_base.paintIcon(c, g, x, y + d_offset);
		// The decoration's right edge meets the combined right edge. For a 16x16 base, an 8x8
		// decoration and offset 4, the width is max(20, 8) = 20, so the decoration starts at x +
		// 12 and the base at y + 4.
		d_decoration.paintIcon(c, g, x + getIconWidth() - d_decoration.getIconWidth(), y);
	}

	@Override public int getIconWidth() { return Math.max(d_base.getIconWidth() + d_offset, d_decoration.getIconWidth()); }
	@Override public int getIconHeight() { return Math.max(d_base.getIconHeight() + d_offset, d_decoration.getIconHeight()); }
}
