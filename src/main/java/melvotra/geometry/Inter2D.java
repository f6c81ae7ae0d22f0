/*
 * Collects static 2D helpers for nearest points on segments, box overlap, and segment crossing and
 * overlap. Crossings are found with 2D cross products, and length tolerances become parameter
 * tolerances by dividing by a segment's length.
 */
package melvotra.geometry;

import javax.vecmath.Point2d;

/**
 * 2D intersection and proximity tests between segments and boxes.
 */
public final class Inter2D
{
	private Inter2D() {}

	/** Parameter (0 at a, 1 at b, clamped) of the segment point nearest p. */
	public static double nearestTOnLineSeg(Point2d p, Point2d a, Point2d b)
	{
		double dx = b.x - a.x, dy = b.y - a.y;
		double l2 = dx * dx + dy * dy;
		// On a zero-length segment every t is equally near; 0 picks a.
		if (l2 == 0)
			return 0;
		// Projects a-p onto a-b and divides by |ab|^2; e.g. a = (0,0), b = (2,0), p = (3,1) gives
		// t = 1.5, clamped to 1.
		double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / l2;
		return Math.max(0, Math.min(1, t));
	}

	public static Point2d nearestToLineSeg(Point2d p, Point2d a, Point2d b)
	{
		double t = nearestTOnLineSeg(p, a, b);
		return new Point2d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t);
	}

	/** Squared distance from (px, py) to the segment (x0, y0)-(x1, y1). */
	public static double distSqToNearestPtOnLineSeg(double x0, double y0, double x1, double y1, double px, double py)
	{
		Point2d n = nearestToLineSeg(new Point2d(px, py), new Point2d(x0, y0), new Point2d(x1, y1));
		return (n.x - px) * (n.x - px) + (n.y - py) * (n.y - py);
	}

	/** True when the boxes (minx, miny, maxx, maxy) overlap or touch. */
	public static boolean aabbAABBIntersect(double minx1, double miny1, double maxx1, double maxy1,
			double minx2, double miny2, double maxx2, double maxy2)
	{
		return minx1 <= maxx2 && minx2 <= maxx1 && miny1 <= maxy2 && miny2 <= maxy1;
	}

	private static double cross(double ax, double ay, double bx, double by)
	{
		return ax * by - ay * bx;
	}

	/**
	 * Parameters {t on a-b, t on c-d} of the single point where two segments cross or touch
	 * (within tol), or null when they miss or run parallel.
	 */
	public static double[] isectLinesegLineseg(Point2d a, Point2d b, Point2d c, Point2d d, double tol)
	{
		double rx = b.x - a.x, ry = b.y - a.y, sx = d.x - c.x, sy = d.y - c.y;
		double den = cross(rx, ry, sx, sy);
		double lr = Math.hypot(rx, ry), ls = Math.hypot(sx, sy);
		// |den| = lr * ls * sin(angle), so a sine at or below 1e-12 counts as parallel, as does a
		// zero-length segment; collinear overlaps are left to lineSeglineSegOverlap.
		if (lr == 0 || ls == 0 || Math.abs(den) <= 1e-12 * lr * ls)
			return null;
		double qx = c.x - a.x, qy = c.y - a.y;
		// Cramer's rule for a + t r = c + u s; e.g. a = (0,0), b = (2,0), c = (1,-1), d = (1,1)
		// give den = 4, t = 0.5 and u = 0.5.
		double t = cross(qx, qy, sx, sy) / den, u = cross(qx, qy, rx, ry) / den;
		// tol is a length, so it is divided by each segment's length to bound that segment's
		// parameter; near misses just past an end are then clamped back into [0, 1].
		if (t < -tol / lr || t > 1 + tol / lr || u < -tol / ls || u > 1 + tol / ls)
			return null;
		return new double[] { Math.max(0, Math.min(1, t)), Math.max(0, Math.min(1, u)) };
	}

	/**
	 * For collinear (within tol) overlapping segments, the ends of the shared part:
	 * {{t0, t1} on a-b, {u0, u1} on c-d}; null otherwise.
	 */
	public static double[][] lineSeglineSegOverlap(Point2d a, Point2d b, Point2d c, Point2d d, double tol)
	{
		double rx = b.x - a.x, ry = b.y - a.y;
		double l2 = rx * rx + ry * ry;
		if (l2 == 0)
			return null;
		double l = Math.sqrt(l2);
		// both ends of c-d near the line of a-b
		if (Math.abs(cross(rx, ry, c.x - a.x, c.y - a.y)) / l > tol || Math.abs(cross(rx, ry, d.x - a.x, d.y - a.y)) / l > tol)
			return null;
		// Projects c and d onto a-b, then orders and clips the two values to [0, 1] to get the
		// shared range.
		double tc = ((c.x - a.x) * rx + (c.y - a.y) * ry) / l2, td = ((d.x - a.x) * rx + (d.y - a.y) * ry) / l2;
		double lo = Math.max(0, Math.min(tc, td)), hi = Math.min(1, Math.max(tc, td));
		// A shared stretch no longer than tol counts as a touch, not an overlap; this also returns
		// when c equals d, so s2 below is never zero.
		if (hi - lo <= tol / l)
			return null;
		Point2d p0 = new Point2d(a.x + rx * lo, a.y + ry * lo), p1 = new Point2d(a.x + rx * hi, a.y + ry * hi);
		double sx = d.x - c.x, sy = d.y - c.y, s2 = sx * sx + sy * sy;
		// Maps the shared ends back onto c-d; u0 and u1 follow a-b's direction, so u0 > u1 when
		// c-d runs the other way.
		double u0 = ((p0.x - c.x) * sx + (p0.y - c.y) * sy) / s2, u1 = ((p1.x - c.x) * sx + (p1.y - c.y) * sy) / s2;
		return new double[][] { { lo, hi }, { u0, u1 } };
	}
}
