/*
 * Keeps frames sorted by time and answers a time query with the neighbouring frames and a blend
 * ratio. addFrame and computeFrame both widen the tracked time range, and getFrames looks up
 * neighbours with floor and ceiling searches.
 */
package melvotra.animate;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import melvotra.util.Pair;

public class DefaultFrameSrc<TFrame> implements IFrameSrc<TFrame> {
    private final NavigableMap<Double, TFrame> d_frames;
    private Pair<Double, Double> d_timeRange;

    public DefaultFrameSrc() {
        // Starts inverted so the first added time sets both ends. A source with no frames reports
        // a start greater than its end.
        d_timeRange = new Pair<>(Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY);
        d_frames = new TreeMap<>();
    }

    public void addFrame(double time, TFrame frame) {
        d_timeRange = new Pair<>(
                Math.min(time, d_timeRange.v1),
                Math.max(time, d_timeRange.v2));
        // A frame at an existing time replaces the earlier one.
        d_frames.put(time, frame);
    }

    public void computeFrame(double time, BiFunction<Double, TFrame, TFrame> frame) {
        d_timeRange = new Pair<>(
                Math.min(time, d_timeRange.v1),
                Math.max(time, d_timeRange.v2));
        // The function receives the time and the existing frame or null. Returning null removes
        // the entry, yet the range still includes that time.
        d_frames.compute(time, frame);
    }

    public Pair<Double, Double> getTimeRange() {
        return d_timeRange;
    }

    public InterpInfo<TFrame> getFrames(double time) {
        // We want to find the frame before and immediately after or on this
        // time, if either doesn't exist then we just return the frame that does.
        // If both don't exist we return null indicating that there exists no
        // frame for this time.
        var tBefore = d_frames.floorEntry(time);
        var tAfter = d_frames.ceilingEntry(time);

        // Frames at 1 and 3 with a time of 2 give ratio 0.5. An exact hit at 3 finds key 3 both
        // ways, and calcT returns 0.
        if (tBefore != null && tAfter != null)
            return new InterpInfo<>(
                    tBefore.getValue(),
                    tAfter.getValue(),
                    InterpInfo.calcT(time, tBefore.getKey(), tAfter.getKey()));
        else if (tBefore != null)
            return new InterpInfo<>(tBefore.getValue(), tBefore.getValue(), 0f);
        else if (tAfter != null)
            return new InterpInfo<>(tAfter.getValue(), tAfter.getValue(), 0f);

        return null;
    }
}
