/*
 * Applies a second-order recursive (biquad) filter one sample at a time. The coefficients are
 * divided by a0 once at construction, and filter keeps the last two inputs and outputs as its
 * state. The static lfp factory derives low-pass coefficients from a cutoff frequency, a sample
 * rate and q.
 */
package melvotra.util.filters;

import java.io.Serializable;

public class EQBiquadFilter implements Serializable, ISignalFilter {

    private static final long serialVersionUID = 1L;

    private final double b0a0;
    private final double b1a0;
    private final double b2a0;
    private final double a1a0;
    private final double a2a0;

    private double x_n1; // x[n-1]
    private double x_n2; // x[n-2]
    private double y_n1; // y[n-1]
    private double y_n2; // y[n-2]

    /**
     * Seeding all four history values with initialValue lets a steady input at that level pass
     * without a start-up transient when the DC gain is one, as it is for lfp.
     */
    protected EQBiquadFilter(double b0, double b1, double b2, double a0, double a1, double a2, double initialValue) {
        this.b0a0 = b0 / a0;
        this.b1a0 = b1 / a0;
        this.b2a0 = b2 / a0;
        this.a1a0 = a1 / a0;
        this.a2a0 = a2 / a0;

        this.y_n2 = initialValue;
        this.y_n1 = initialValue;

        this.x_n2 = initialValue;
        this.x_n1 = initialValue;
    }

    @Override
    public double filter(double x_n) {
        final double y_n = this.b0a0 * x_n + this.b1a0 * x_n1 + this.b2a0 * x_n2 - this.a1a0 * y_n1 - this.a2a0 * y_n2;

        // History shifts oldest first; swapping these two assignments would copy x_n into both
        // slots.
        this.x_n2 = x_n1;
        this.x_n1 = x_n;

        this.y_n2 = y_n1;
        this.y_n1 = y_n;

        return y_n;
    }

    // low-pass biquad built from the angular frequency w0 and alpha = sin(w0) / (2q)
    public static EQBiquadFilter lfp(double freq, double sampleRate, double q, double initialValue) {
        double b0, b1, b2, a0, a1, a2;

        double w0 = 2.0 * Math.PI * freq / sampleRate;
        double cosW0 = Math.cos(w0);
        double alpha = Math.sin(w0) / (2.0 * q);
        b0 = (1.0 - cosW0) / 2.0;
        b1 = 1.0 - cosW0;
        b2 = b0;
        a0 = 1.0 + alpha;
        a1 = -2.0 * cosW0;
        a2 = 1.0 - alpha;

        return new EQBiquadFilter(b0, b1, b2, a0, a1, a2, initialValue);
    }
}
