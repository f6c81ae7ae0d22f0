package melvotra.animate;

/**
 * Holds the frames on either side of a time and how far that time lies between them.
 */
public record InterpInfo<TFrame>(TFrame frame1, TFrame frame2, double interpT) {
    /**
     * Calculates the frame interpolation ratio for the given time between
     * the two frame times. The expectation is that {@code timeBegin <= time
     * <= timeEnd}.
     * @param time - time
     * @param timeBegin - Previous frame time
     * @param timeEnd - Next frame time
     * @return The interpolation ratio
     */
    public static double calcT(double time, double timeBegin, double timeEnd) {
        double t = timeEnd - timeBegin;

        // A time of 2 between 1 and 5 gives 0.25. A zero span returns 0 instead of dividing by
        // zero.
        return t == 0 ? 0 : (time - timeBegin) / t;
    }
}
