/*
 * Static helpers that return the real roots of cubic, quadratic and linear equations, each falling
 * back to the next lower degree when its leading coefficient is zero. Also rounds values to a
 * number of decimal digits or to a multiple of a unit.
 */
package melvotra.util;

import java.awt.geom.CubicCurve2D;
import java.util.Arrays;

public class theMath {
	public static double[] solveCubic(double a, double b, double c, double d) {
		if (a == 0)
			return solveQuadratic(b, c, d);
        // CubicCurve2D.solveCubic takes coefficients from the constant term upward and writes the
        // roots back into the same array, returning their count.
        double eqn[] = {d, c, b, a};
        int n = CubicCurve2D.solveCubic(eqn);
        if (n < 0)
        	return new double[] {};
        return Arrays.copyOf(eqn, n);
    }
	
    public static double[] solveQuadratic(double a, double b, double c) {
        if (a == 0) {
            double r = solveLinear(b, c);
            return (Double.isNaN(r) ? new double[] {} : new double[] { r });
        }
    	// A zero discriminant still yields two equal roots.
    	final double discSquared = b*b - 4*a*c;
        if (discSquared < 0)
        	return new double[] {};
        final double denom = 1 / (2*a);
        final double term1 = -b * denom;
        final double term2 = Math.sqrt(discSquared) * denom;
        return new double[] { term1 + term2, term1 - term2 };
	}
    
    public static double solveLinear(double a, double b) {
        if (a == 0)
            return Double.NaN;
        return -b / a;
    }
    
    private static final double[] s_mults = new double[] {
    	1e0, 1e1, 1e2, 1e3, 1e4, 1e5, 1e6, 1e7, 1e8, 1e9, 1e10, 1e11, 1e12, 1e13, 1e14, 1e15, 1e16
    };
    
	public static double round(double v, int numDigits) {
		// numDigits indexes the table, so only 0 to 16 are accepted; with 2 digits, 0.125 becomes
		// 12.5, rint rounds the tie to even 12, and the result is 0.12.
		final double mult = s_mults[numDigits];
		final double x =  Math.rint(v * mult) / mult;
		return (x == -0. ? 0. : x); // eliminate negative zero
	}

	public static double round(double v, double unit) {
		final double x = Math.rint(v / unit) * unit;
	    return (x == -0. ? 0. : x); // eliminate negative zero
	}
}
