/*
 * Adds up elapsed seconds over the intervals while the clock runs. pause folds the current
 * interval into d_elapsed, and resume starts a new interval from System.nanoTime. Every method
 * synchronizes on the clock, so the two fields are always read and changed together.
 */
package melvotra.util.time;

/**
 * A clock of seconds that only runs while not paused; it starts paused at 0.
 */
public class WallClock {

	private double d_elapsed;
	/** System.nanoTime() when last resumed, or -1 while paused. */
	private long d_resumedAt = -1;

	/** @return The running time in seconds. */
	public synchronized double getTime() {
		// For example, 2 seconds already counted plus 500,000,000 ns since resume reads 2.5.
		return d_resumedAt < 0 ? d_elapsed : d_elapsed + (System.nanoTime() - d_resumedAt) * 1e-9;
	}

	public synchronized boolean isPaused() {
		return d_resumedAt < 0;
	}

	public synchronized void pause() {
		// Reads the time before clearing d_resumedAt so the running interval is kept; pausing
		// twice leaves the time unchanged.
		d_elapsed = getTime();
		d_resumedAt = -1;
	}

	/** @return The time at which the clock resumes. */
	public synchronized double resume() {
		// Resuming a clock that is already running keeps the original start, so no time is lost.
		if (d_resumedAt < 0)
			d_resumedAt = System.nanoTime();
		return getTime();
	}
}
