/*
 * Provides static 2D helpers for vectors, interpolation along lines, rounding points to a grid or
 * decimal places, triangle area and barycentric interpolation.
 */
package melvotra.geometry;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

/**
 * 2D vector helpers; they return new objects.
 */
public final class Util2D
{
	private Util2D() {}

	/** The vector from a to b. */
	public static Vector2d vector(Point2d a, Point2d b)
	{
		return new Vector2d(b.x - a.x, b.y - a.y);
	}

	public static Vector2d vectorN(Point2d a, Point2d b)
	{
		Vector2d v = vector(a, b);
		v.normalize();
		return v;
	}

	public static double cross(Vector2d a, Vector2d b)
	{
		// This is the z component of the 3D cross product, which is positive when b lies
		// counterclockwise from a.
		return a.x * b.y - a.y * b.x;
	}

	/** Angle turning counterclockwise from a to b, in [0, 2 pi). */
	public static double angle(Vector2d a, Vector2d b)
	{
		double r = Math.atan2(cross(a, b), a.dot(b));
		// The angle is mapped into [0, 2 pi). For example, a (1,0) and b (0,-1) give atan2 -pi/2,
		// which becomes 3 pi / 2.
		return r < 0 ? r + 2 * Math.PI : r;
	}

	public static Point2d linePoint(Point2d a, Point2d b, double t)
	{
		return new Point2d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
	}

	public static Point2d linePoint(Point2d p, Vector2d dir, double t)
	{
		return new Point2d(p.x + dir.x * t, p.y + dir.y * t);
	}

	public static Point2d lerp(Point2d a, Point2d b, double t)
	{
		return linePoint(a, b, t);
	}

	/** p rounded to the nearest multiple of step (negative zero becomes zero, for hashing). */
	public static Point2d round(Point2d p, double step)
	{
		// For example, (0.26, -0.01) with step 0.5 becomes (0.5, 0.0). rint gives -0.0 for the y
		// value, and adding 0.0 turns it into +0.0.
		return new Point2d(Math.rint(p.x / step) * step + 0.0, Math.rint(p.y / step) * step + 0.0);
	}

	/** p rounded to the given number of decimals. */
	public static Point2d round(Point2d p, int decimals)
	{
		double s = Math.pow(10, decimals);
		return new Point2d(Math.rint(p.x * s) / s + 0.0, Math.rint(p.y * s) / s + 0.0);
	}

	/** Unsigned area of the triangle abc. */
	public static double triArea(Point2d a, Point2d b, Point2d c)
	{
		return Math.abs((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) * 0.5;
	}

	/** Barycentric weights {wa, wb, wc} of p in the triangle abc. */
	public static double[] getInterpolateParams(Point2d a, Point2d b, Point2d c, Point2d p)
	{
		// det is twice the triangle's signed area, so a degenerate triangle gives non-finite
		// weights. The three weights sum to 1, and p equal to a gives {1, 0, 0}.
		double det = (b.y - c.y) * (a.x - c.x) + (c.x - b.x) * (a.y - c.y);
		double wa = ((b.y - c.y) * (p.x - c.x) + (c.x - b.x) * (p.y - c.y)) / det;
		double wb = ((c.y - a.y) * (p.x - c.x) + (a.x - c.x) * (p.y - c.y)) / det;
		return new double[] { wa, wb, 1 - wa - wb };
	}

	public static double interpolate(double va, double vb, double vc, double[] params)
	{
		return va * params[0] + vb * params[1] + vc * params[2];
	}
}
