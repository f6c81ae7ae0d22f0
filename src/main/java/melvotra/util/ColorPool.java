/*
 * Interning pool for Color, keyed by Color equality and synchronized as a whole.
 */
package melvotra.util;

import java.awt.Color;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shares one instance among equal colors, so that many objects of the same color hold one Color.
 */
public final class ColorPool {

	/**
	 * The keys are weak and each value is a weak reference too, so the map's own entry never keeps
	 * a color alive.
	 */
	private static final Map<Color, WeakReference<Color>> s_pool = new WeakHashMap<>();

	private ColorPool() {}

	/** @return The pooled color equal to {@code color}, which is pooled if there is none yet. */
	public static synchronized Color get(Color color) {
		WeakReference<Color> ref = s_pool.get(color);
		Color pooled = ref != null ? ref.get() : null;
		// Also covers a pooled color that was already collected, which is replaced by the
		// argument.
		if (pooled == null) {
			s_pool.put(color, new WeakReference<>(color));
			pooled = color;
		}
		return pooled;
	}
}
