package melvotra.util.filters;

/**
 * A filter over a signal's samples, fed one sample after another.
 */
public interface ISignalFilter {

    /** @return The filtered sample for the next input sample {@code x}. */
    public double filter(double x);
}
