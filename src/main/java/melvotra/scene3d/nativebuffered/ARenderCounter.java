/*
 * Subclasses supply the drawing and the full viewport. Pauses nest, and forceRender is always
 * called outside the lock.
 */
package melvotra.scene3d.nativebuffered;

/**
 * Counts nested render pauses. A render requested while paused is remembered and drawn when the
 * last pause ends; otherwise renders are drawn at once.
 */
public abstract class ARenderCounter
{
	private int d_pauses = 0;
	private Viewport d_pending = null;

	protected abstract void forceRender(Viewport vp);

	/** The viewport of the whole surface. */
	protected abstract Viewport getFullVP();

	public synchronized void pauseRender() {
		++d_pauses;
	}

	public void render() {
		render(getFullVP());
	}

	public void render(Viewport vp) {
		synchronized (this) {
			if (d_pauses > 0) {
				// Pending areas accumulate by union: two requests made while paused become one
				// render of their union.
				d_pending = d_pending == null ? vp : d_pending.union(vp);
				return;
			}
		}
		forceRender(vp);
	}

	public void resumeRender() {
		resumeRender(false);
	}

	public void resumeRender(boolean force) {
		Viewport vp;
		synchronized (this) {
			// Extra resumes never drive the count below zero.
			if (d_pauses > 0) --d_pauses;
			if (d_pauses > 0) return;
			vp = d_pending;
			d_pending = null;
		}
		// Force renders the full surface only when nothing is pending.
		if (vp == null && force) vp = getFullVP();
		if (vp != null) forceRender(vp);
	}
}
