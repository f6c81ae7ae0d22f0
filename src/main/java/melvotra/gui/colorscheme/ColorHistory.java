/*
 * Keeps one shared, synchronized list of up to 16 colors, most recent first.
 */
package melvotra.gui.colorscheme;

import java.awt.Color;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The colors picked most recently in the shared color chooser, newest first, without repeats.
 */
public final class ColorHistory {
	private static final int MAX_SIZE = 16;
	private static final Deque<Color> s_colors = new ArrayDeque<>();

	private ColorHistory() {}

	public static synchronized void add(Color color) {
		// Removing an existing copy first moves a repeated color to the front instead of listing
		// it twice.
		s_colors.remove(color);
		s_colors.addFirst(color);
		// The seventeenth distinct color pushes out the oldest one.
		if (s_colors.size() > MAX_SIZE) s_colors.removeLast();
	}
}
