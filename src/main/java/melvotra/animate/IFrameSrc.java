package melvotra.animate;

import melvotra.util.Pair;

/**
 * Frames of an animation, by time.
 */
public interface IFrameSrc<TFrame> {

	/** @return The times of the first and the last frame. */
	public Pair<Double, Double> getTimeRange();

	/** @return The frames around {@code time} and how far between them it is, or null if there are none. */
	public InterpInfo<TFrame> getFrames(double time);
}
