/*
 * Computes a base-2 logarithm for double and arbitrary arguments. The double entry point handles
 * NaN, negatives, zeros and infinity itself and passes every other positive finite value to
 * log2Impl; the Object entry point converts first and then reuses the double path. log2Impl splits
 * the input into a power-of-two exponent k and a significand normalized near 1.0 or 1.5. It
 * evaluates a polynomial in s = (v - Bp) / (v + Bp), carrying high and low parts of intermediate
 * terms separately, and finally sums k, log2(Bp) and the series. The three bit helpers read or
 * replace the 32-bit halves of a double's raw bits.
 */
package com.oracle.truffle.js.builtins.math;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.Specialization;
import com.oracle.truffle.js.nodes.function.JSBuiltin;
import com.oracle.truffle.js.runtime.JSContext;

public abstract class Log2Node extends MathOperation {

    public Log2Node(JSContext context, JSBuiltin builtin) {
        super(context, builtin);
    }

    /**
     * Keeps a's upper 32 bits and ORs b into the lower word. It is called here only with b = 0,
     * which zeroes the low word and leaves the sign, exponent and top 20 mantissa bits; every hi
     * part below is formed this way.
     */
    private static double lowBits(double a, int b) {
        return Double.longBitsToDouble((Double.doubleToRawLongBits(a) & ((long) (-1) << Integer.SIZE)) |
                b);
    }

    /**
     * The arithmetic shift of the raw bits yields the upper word, sign bit included. For 8.0,
     * whose bits are 0x4020000000000000, it returns 0x40200000.
     */
    private static int highBits(double x) {
        return (int) (Double.doubleToRawLongBits(x) >> Integer.SIZE);
    }

    /**
     * Keeps a's low word and replaces the upper word with b, masked so that a negative b cannot
     * spill into other bits.
     */
    private static double highBits(double a, int b) {
        return Double.longBitsToDouble((Double.doubleToRawLongBits(a) & 0xffffffffL) |
                ((((long) b) & 0xffffffffL) << Integer.SIZE));
    }

    @TruffleBoundary
    private static double log2Impl(double x) {
        double v = Math.abs(x);
        int hx = highBits(x) & 0x7fffffff;
        /* 2/(3*log(2)), also split into a high and a low part */
        final double cp = 0.9617966939259756;
        final double cpHi = 0.9617967009544373;
        final double cpLo = -7.028461650952758e-09;
        /* 2^53 */
        final double two53 = 9.007199254740992E15;

        int k = 0;
        // An exponent field of zero means the value is subnormal. Scaling by 2^53 makes it normal,
        // and k takes the 53 back off. Zero never gets here because log2 returns early for it.
        if (hx < 0x00100000) {
            /*
             * subnormal
             */
            v *= two53;
            k -= 53;
            hx = highBits(v);
        }
        // Unbiased exponent. For 8.0 this is (0x40200000 >> 20) - 1023 = 1026 - 1023 = 3.
        k += (hx >> 20) - 1023;

        int mantissa = hx & 0x000fffff;
        /* normalize v into [1, 2) */
        int hxNorm = mantissa | 0x3ff00000;
        int i;
        /*
         * one of 1.0 or 1.5 is the nearest point of v
         */
        if (mantissa <= 0x3988e) {
            i = 0;
        } else if (mantissa < 0xbb67a) {
            i = 1;
        } else {
            // Above the upper threshold the exponent is lowered by one and k raised to match. This
            // halves v so it lands just below 1.0, and base 1.0 applies.
            i = 0;
            k++;
            hxNorm -= 0x00100000;
        }
        v = highBits(v, hxNorm);

        final double[] Bp = {1.0, 1.5};
        /* log2(Bp), split into a high and a low part */
        final double[] DP_hi = {0.0, 0.5849624872207642};
        final double[] DP_lo = {0.0, 1.350039202129749e-08};
        /* polynomial coefficients */
        final double L1 = 0.5999999999999946;
        final double L2 = 0.4285714285785502;
        final double L3 = 0.33333332981837743;
        final double L4 = 0.272728123808534;
        final double L5 = 0.23066074577556175;
        final double L6 = 0.20697501780033842;

        /* s = (v - Bp) / (v + Bp), computed as sHi + sLo */
        double u = v - Bp[i];
        double vInv = 1.0 / (v + Bp[i]);
        double s = u * vInv;
        double sHi = lowBits(s, 0);
        // tHi is built from a high word only. Since tHi + (v - (tHi - Bp[i])) equals v + Bp[i],
        // the next line subtracts sHi times the full denominator in two pieces, recovering the
        // rounding error of s as sLo.
        double tHi = highBits(0.0, ((hxNorm >> 1) | 0x20000000) + 0x00080000 + (i << 18));
        double sLo = vInv * (u - sHi * tHi - sHi * (v - (tHi - Bp[i])));
        double s2 = s * s;
        double r = s2 * s2 * (L1 + s2 * (L2 + s2 * (L3 + s2 * (L4 + s2 * (L5 + s2 * L6)))))
                + sLo * (sHi + s);
        double sHi2 = sHi * sHi;
        // t keeps only the high part of 3 + sHi^2 + r, and tLo keeps what that truncation dropped.
        double t = lowBits(3.0 + sHi2 + r, 0);
        double tLo = r - (t - 3.0 - sHi2);
        double pU = sHi * t;
        double pV = sLo * t + tLo * s;
        double pHi = lowBits(pU + pV, 0);
        double pLo = pV - (pHi - pU);
        double zHi = cpHi * pHi;
        double zLo = cpLo * pHi + pLo * cp + DP_lo[i];
        double dk = k;
        // Truncated total of k, DP_hi and z; the return adds back what the truncations dropped.
        // For 8.0, i = 0, v = 1.0 and u = 0, so s, r and z are all 0, t1 = 3, and the result is
        // exactly 3.
        double t1 = lowBits(zHi + zLo + DP_hi[i] + dk, 0);

        return t1 + (zLo - (t1 - dk - DP_hi[i] - zHi));
    }

    @Specialization
    protected double log2(double x) {
        // NaN fails every comparison, so it is tested explicitly; any negative input also gives
        // NaN.
        if (x < 0.0 || Double.isNaN(x)) {
            return Double.NaN;
        } else if (x == 0.0) {
            return Double.NEGATIVE_INFINITY;
        } else if (x == Double.POSITIVE_INFINITY) {
            return Double.POSITIVE_INFINITY;
        } else {
            return log2Impl(x);
        }
    }

    @Specialization
    protected double log2(Object x) {
        return log2(toDouble(x));
    }
}
