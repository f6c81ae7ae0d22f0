/*
 * Collects static 3D routines for intersections and nearest points among lines, rays, segments,
 * planes, axis-aligned boxes and planar polygons. Most line and segment routines call
 * lineLineProximityT, which solves for the pair of closest points and returns null for
 * near-parallel lines; each caller then bounds the parameters and distances with its own
 * tolerances. Point-in-polygon tests drop the largest coordinate of the plane normal and count
 * edge crossings in 2D, but check boundary distance in 3D.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * 3D intersection and proximity tests between lines, rays, segments, planes, boxes and polygons.
 * Parameters are in units of the given direction vectors; misses give null or NaN.
 */
public final class Inter3D
{
	private Inter3D() {}

	/** Where a point lies relative to a polygon. */
	public static enum PointClassify
	{
		INSIDE, ON_BOUNDARY, OUTSIDE
	}

	/** Parameter of pt's projection on the line p + t*dir. */
	public static double nearestTOnLine(Point3d p, Vector3d dir, Point3d pt)
	{
		double l2 = dir.lengthSquared();
		// A zero direction makes the line a single point, and t = 0 names it.
		if (l2 == 0)
			return 0;
		return ((pt.x - p.x) * dir.x + (pt.y - p.y) * dir.y + (pt.z - p.z) * dir.z) / l2;
	}

	public static Point3d nearestPointOnLine(Point3d p, Vector3d dir, Point3d pt)
	{
		return Util3D.linePoint(p, dir, nearestTOnLine(p, dir, pt));
	}

	public static double distSqToNearestPtOnLine(Point3d p, Vector3d dir, Point3d pt)
	{
		return nearestPointOnLine(p, dir, pt).distanceSquared(pt);
	}

	/** Parameter (0 at p1, 1 at p2, clamped) of the segment point nearest p. */
	public static double nearestTOnLineSeg(Point3d p1, Point3d p2, Point3d p)
	{
		return Math.max(0, Math.min(1, Util3D.tOnLineSeg(p1, p2, p)));
	}

	public static Point3d nearestPointOnLineSeg(Point3d p1, Point3d p2, Point3d p)
	{
		return Util3D.linesegPoint(p1, p2, nearestTOnLineSeg(p1, p2, p));
	}

	/**
	 * Parameters {t1, t2} of the closest points of the lines p1 + t1*d1 and p2 + t2*d2, or null
	 * when they are parallel within tol (sine of their angle).
	 */
	public static double[] lineLineProximityT(Point3d p1, Vector3d d1, Point3d p2, Vector3d d2, double tol)
	{
		Vector3d w = Util3D.vector(p2, p1);
		// These dot products set up the minimum of |p1 + t1 d1 - p2 - t2 d2|^2, with w = p1 - p2.
		double a = d1.dot(d1), b = d1.dot(d2), c = d2.dot(d2), d = d1.dot(w), e = d2.dot(w);
		double den = a * c - b * b;
		// den = a c sin^2(angle), so lines whose angle has a sine of at most tol count as
		// parallel; zero-length directions are rejected first.
		if (a == 0 || c == 0 || den <= tol * tol * a * c)
			return null;
		// e.g. the x axis and the line through (0,1,1) along z give {0, -1}: the points (0,0,0)
		// and (0,1,0), one unit apart.
		return new double[] { (b * e - c * d) / den, (a * e - b * d) / den };
	}

	/** Fills the closest points of two lines; false when they are parallel. */
	public static boolean lineLineProximity(Point3d out1, Point3d out2, Point3d p1, Vector3d d1, Point3d p2, Vector3d d2)
	{
		double[] t = lineLineProximityT(p1, d1, p2, d2, 1e-12);
		if (t == null)
			return false;
		if (out1 != null)
			out1.set(Util3D.linePoint(p1, d1, t[0]));
		if (out2 != null)
			out2.set(Util3D.linePoint(p2, d2, t[1]));
		return true;
	}

	/**
	 * Closest points of the line org + t*dir and the segment a-b; true when the nearest point of
	 * the segment lies within it. Either output may be null.
	 */
	public static boolean lineLineSegProximity(Point3d outLine, Point3d outSeg, Point3d org, Vector3d dir, Point3d a, Point3d b)
	{
		Vector3d segDir = Util3D.vector(a, b);
		double[] t = lineLineProximityT(org, dir, a, segDir, 1e-12);
		// The segment parameter must lie in [0, 1] with no tolerance; the line's parameter is
		// unbounded.
		if (t == null || t[1] < 0 || t[1] > 1)
			return false;
		if (outLine != null)
			outLine.set(Util3D.linePoint(org, dir, t[0]));
		if (outSeg != null)
			outSeg.set(Util3D.linesegPoint(a, b, t[1]));
		return true;
	}

	/**
	 * Parameters {t on the ray, t on the segment} of the closest approach between the ray org +
	 * t*dir (0 <= t <= maxT) and the segment a-b, or null when it lies outside either (beyond tol).
	 */
	public static double[] rayLineSegProximityT(Point3d org, Vector3d dir, double maxT, Point3d a, Point3d b, double tol)
	{
		double[] t = lineLineProximityT(org, dir, a, Util3D.vector(a, b), 1e-12);
		// tol is applied to the parameters directly, so on the ray it is in units of dir's length;
		// only the segment parameter is clamped afterwards.
		if (t == null || t[0] < -tol || t[0] > maxT + tol || t[1] < -tol || t[1] > 1 + tol)
			return null;
		t[1] = Math.max(0, Math.min(1, t[1]));
		return t;
	}

	/**
	 * Coplanar line and segment: fills ds with {t on the line, t on the segment} and returns true
	 * when they cross within distTol, the segment parameter within [-segTol, 1 + segTol].
	 */
	public static boolean copLineLineSeg(Point3d p, Vector3d dir, Point3d a, Point3d b, double[] ds, double distTol, double segTol)
	{
		Vector3d segDir = Util3D.vector(a, b);
		double[] t = lineLineProximityT(p, dir, a, segDir, 1e-12);
		if (t == null || t[1] < -segTol || t[1] > 1 + segTol)
			return false;
		// The closest points must lie within distTol, which rejects lines that pass each other at
		// a distance.
		if (Util3D.linePoint(p, dir, t[0]).distance(Util3D.linesegPoint(a, b, t[1])) > distTol)
			return false;
		ds[0] = t[0];
		ds[1] = t[1];
		return true;
	}

	/**
	 * Parameters {t0, t1} where the segments p0-p1 and p2-p3 meet: their closest points are within
	 * sqrt(distSq) and both parameters within [-tTol, 1 + tTol]; null otherwise.
	 */
	public static double[] getLineSegLineSegIntersection(Point3d p0, Point3d p1, Point3d p2, Point3d p3, double tTol, double distSq)
	{
		Vector3d d0 = Util3D.vector(p0, p1), d1 = Util3D.vector(p2, p3);
		double[] t = lineLineProximityT(p0, d0, p2, d1, 1e-12);
		if (t == null)
			return null;
		if (t[0] < -tTol || t[0] > 1 + tTol || t[1] < -tTol || t[1] > 1 + tTol)
			return null;
		// Squared distances are compared, so no square root is needed.
		if (Util3D.linePoint(p0, d0, t[0]).distanceSquared(Util3D.linePoint(p2, d1, t[1])) > distSq)
			return null;
		return t;
	}

	/** Parameter where the line meets the plane, NaN when parallel within tol. */
	public static double linePlaneIntersectionT(Point3d p, Vector3d dir, Plane3d plane, double tol)
	{
		// Dotting the normal with dir gives the change in distance per unit t, so t = -distance /
		// den.
		double den = plane.x * dir.x + plane.y * dir.y + plane.z * dir.z;
		// tol bounds this raw dot product, so its meaning depends on the lengths of both the
		// normal and dir.
		if (Math.abs(den) <= tol)
			return Double.NaN;
		return -plane.distance(p) / den;
	}

	public static Point3d linePlaneIntersection(Point3d p, Vector3d dir, Plane3d plane, double tol)
	{
		double t = linePlaneIntersectionT(p, dir, plane, tol);
		return Double.isNaN(t) ? null : Util3D.linePoint(p, dir, t);
	}

	/** Like linePlaneIntersectionT, but NaN outside 0 <= t <= maxT (within tol). */
	public static double rayPlaneIntersectionT(Point3d org, Vector3d dir, double maxT, Plane3d plane, double tol)
	{
		double t = linePlaneIntersectionT(org, dir, plane, tol);
		// On the ray, tol is in parameter units and widens both ends of [0, maxT].
		if (Double.isNaN(t) || t < -tol || t > maxT + tol)
			return Double.NaN;
		return t;
	}

	public static Point3d rayPlaneIntersection(Point3d org, Vector3d dir, double maxT, Plane3d plane, double tol)
	{
		double t = rayPlaneIntersectionT(org, dir, maxT, plane, tol);
		return Double.isNaN(t) ? null : Util3D.linePoint(org, dir, t);
	}

	/** Sets out to where the line meets the plane z = zVal; false when parallel within tol. */
	public static boolean lineZPlaneIntersection(Point3d out, Point3d org, Vector3d dir, double zVal, double tol)
	{
		// A near-zero dir.z means the line runs along the plane z = zVal and never crosses it at a
		// single point.
		if (Math.abs(dir.z) <= tol)
			return false;
		double t = (zVal - org.z) / dir.z;
		// z is set to zVal itself rather than computed, so the result lies exactly on the plane.
		out.set(org.x + dir.x * t, org.y + dir.y * t, zVal);
		return true;
	}

	/**
	 * The line where two planes meet as {a point, its unit direction}, or null when they are
	 * parallel within tol.
	 */
	public static Tuple3d[] planePlaneIsect(Plane3d p0, Plane3d p1, double tol)
	{
		Vector3d n0 = p0.getNormal(), n1 = p1.getNormal();
		Vector3d dir = Util3D.cross(n0, n1);
		double l2 = dir.lengthSquared();
		// l2 is |n0|^2 |n1|^2 sin^2 of the angle between the planes; the l2 == 0 check still
		// catches parallel planes when tol is 0.
		if (l2 <= tol * tol || l2 == 0)
			return null;
		// the point of the line nearest the origin
		Vector3d a = Util3D.cross(n1, dir);
		// e.g. n0 = (1,0,0), w0 = -1 and n1 = (0,1,0), w1 = -2 give dir = (0,0,1), a = (1,0,0), b
		// = (0,2,0), and the point (1,2,0).
		a.scale(-p0.w);
		Vector3d b = Util3D.cross(dir, n0);
		b.scale(-p1.w);
		a.add(b);
		a.scale(1 / l2);
		// dir is normalised only after l2 has served as the unnormalised |dir|^2.
		dir.scale(1 / Math.sqrt(l2));
		return new Tuple3d[] { new Point3d(a), dir };
	}

	/** Parameters {enter, exit} of the line within the box (grown by tol), or null. */
	public static double[] lineAABoxIsect(Point3d p, Vector3d dir, Point3d min, Point3d max, double tol)
	{
		// Slab method: each axis narrows [t0, t1] to where the line lies between that axis's two
		// faces, grown by tol.
		double t0 = Double.NEGATIVE_INFINITY, t1 = Double.POSITIVE_INFINITY;
		double[] o = { p.x, p.y, p.z }, d = { dir.x, dir.y, dir.z }, lo = { min.x, min.y, min.z }, hi = { max.x, max.y, max.z };
		for (int i = 0; i < 3; i++)
		{
			double a = lo[i] - tol, b = hi[i] + tol;
			// A line parallel to this axis's faces is either inside the slab for every t or for
			// none.
			if (d[i] == 0)
			{
				if (o[i] < a || o[i] > b)
					return null;
				continue;
			}
			double ta = (a - o[i]) / d[i], tb = (b - o[i]) / d[i];
			// A negative direction component reverses which face is met first.
			if (ta > tb)
			{
				double t = ta;
				ta = tb;
				tb = t;
			}
			t0 = Math.max(t0, ta);
			t1 = Math.min(t1, tb);
			if (t0 > t1)
				return null;
		}
		// When dir is zero on every axis and p is inside the box, the result is {-inf, +inf}.
		return new double[] { t0, t1 };
	}

	/** Like lineAABoxIsect for the ray t >= 0: the enter parameter is at least 0. */
	public static double[] rayAABoxIsect(Point3d p, Vector3d dir, Point3d min, Point3d max, double tol)
	{
		double[] t = lineAABoxIsect(p, dir, min, max, tol);
		// An exit below 0 means the box is wholly behind the ray; an origin inside the box gets an
		// entry of 0.
		if (t == null || t[1] < 0)
			return null;
		t[0] = Math.max(0, t[0]);
		return t;
	}

	/**
	 * Parameter where the line meets the face x = val of a box, the hit lying within
	 * [minY, maxY] x [minZ, maxZ] (grown by tol); NaN otherwise.
	 */
	public static double lineXFaceIsect(Point3d o, Vector3d d, double minY, double maxY, double minZ, double maxZ, double val, double tol)
	{
		return faceIsect(o.x, d.x, o.y, d.y, o.z, d.z, minY, maxY, minZ, maxZ, val, tol);
	}

	public static double lineYFaceIsect(Point3d o, Vector3d d, double minX, double maxX, double minZ, double maxZ, double val, double tol)
	{
		return faceIsect(o.y, d.y, o.x, d.x, o.z, d.z, minX, maxX, minZ, maxZ, val, tol);
	}

	public static double lineZFaceIsect(Point3d o, Vector3d d, double minX, double maxX, double minY, double maxY, double val, double tol)
	{
		return faceIsect(o.z, d.z, o.x, d.x, o.y, d.y, minX, maxX, minY, maxY, val, tol);
	}

	private static double faceIsect(double o, double d, double o1, double d1, double o2, double d2,
			double min1, double max1, double min2, double max2, double val, double tol)
	{
		// A line parallel to the face's plane has no single hit.
		if (d == 0)
			return Double.NaN;
		double t = (val - o) / d;
		// The hit's other two coordinates are checked against the face rectangle grown by tol.
		double u = o1 + d1 * t, v = o2 + d2 * t;
		if (u < min1 - tol || u > max1 + tol || v < min2 - tol || v > max2 + tol)
			return Double.NaN;
		return t;
	}

	/** Triangle abc: INSIDE, ON_BOUNDARY (within eps of an edge) or OUTSIDE, judged in its plane. */
	public static PointClassify classifyConvexPolyPoint(double eps, Point3d p, Point3d a, Point3d b, Point3d c)
	{
		Plane3d plane = new Plane3d(true, a, b, c);
		// A triangle whose plane is invalid has no interior, so every point is OUTSIDE.
		if (!plane.isValid())
			return PointClassify.OUTSIDE;
		return classifySimplePolyPoint(eps, p, plane, new Point3d[][] { { a, b, c } });
	}

	/**
	 * Polygon with holes (even-odd over all loops), judged in the plane: ON_BOUNDARY within eps of
	 * an edge.
	 */
	public static PointClassify classifySimplePolyPoint(double eps, Point3d p, Plane3d plane, Point3d[][] loops)
	{
		// work in 2D by dropping the normal's largest coordinate
		double ax = Math.abs(plane.x), ay = Math.abs(plane.y), az = Math.abs(plane.z);
		// Dropping the largest normal coordinate keeps the projected polygon from collapsing; e.g.
		// normal (0,0,1) drops z and works in x and y.
		int drop = (ax >= ay && ax >= az) ? 0 : (ay >= az ? 1 : 2);
		double px = coord(p, drop, 0), py = coord(p, drop, 1);
		boolean inside = false;
		for (Point3d[] loop : loops)
		{
			int n = loop.length;
			// j trails i, so the closing edge from the last vertex back to the first is visited
			// too.
			for (int i = 0, j = n - 1; i < n; j = i++)
			{
				Point3d a = loop[j], b = loop[i];
				// Each edge is checked against p projected onto the plane, so a point off the
				// plane is still on the boundary when its projection lies within eps of an edge.
				if (Util3D.linesegPoint(a, b, nearestTOnLineSeg(a, b, p)).distance(planeProject(plane, p)) <= eps)
					return PointClassify.ON_BOUNDARY;
				double x1 = coord(a, drop, 0), y1 = coord(a, drop, 1), x2 = coord(b, drop, 0), y2 = coord(b, drop, 1);
				// Even-odd ray cast toward increasing first coordinate: the strict comparison
				// counts a vertex lying exactly at py on one side only, and y2 - y1 is never zero
				// here because the edge straddles py.
				if ((y1 > py) != (y2 > py) && px < x1 + (py - y1) * (x2 - x1) / (y2 - y1))
					inside = !inside;
			}
		}
		return inside ? PointClassify.INSIDE : PointClassify.OUTSIDE;
	}

	private static Point3d planeProject(Plane3d plane, Point3d p)
	{
		return plane.isValid() ? plane.projectOntoPlane(p) : p;
	}

	private static double coord(Point3d p, int drop, int k)
	{
		switch (drop)
		{
		case 0: return k == 0 ? p.y : p.z;
		case 1: return k == 0 ? p.z : p.x;
		default: return k == 0 ? p.x : p.y;
		}
	}

	/** True when p (in the polygon's plane) is inside or on the boundary of the polygon. */
	public static boolean pointInPoly(double eps, Point3d p, Point3d[] poly)
	{
		// The plane comes from the polygon itself, so a polygon without a valid plane returns
		// false.
		Plane3d plane = new Plane3d(true, poly);
		if (!plane.isValid())
			return false;
		// Boundary points count as inside.
		return classifySimplePolyPoint(eps, p, plane, new Point3d[][] { poly }) != PointClassify.OUTSIDE;
	}
}
