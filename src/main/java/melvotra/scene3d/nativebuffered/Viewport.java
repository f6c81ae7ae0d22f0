/*
 * Immutable pixel rectangle, stored as an origin plus a size.
 */
package melvotra.scene3d.nativebuffered;

/**
 * A rectangle of a render surface in device pixels.
 */
public class Viewport
{
	public final int x, y, width, height;

	public Viewport(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The smallest viewport holding both. */
	public Viewport union(Viewport o) {
		// Bounding box of both: (0,0,10,10) and (5,5,10,10) give x0 = y0 = 0, and a width and
		// height of max(10,15) - 0 = 15.
		final int x0 = Math.min(x, o.x), y0 = Math.min(y, o.y);
		return new Viewport(x0, y0, Math.max(x + width, o.x + o.width) - x0, Math.max(y + height, o.y + o.height) - y0);
	}
}
