/*
 * Provides static 3D helpers for transforms, vector arithmetic, angles, interpolation, random
 * sampling and polygon measures. The polygon area, normal and convexity methods all use the
 * private Newell normal, and simplePolygonPlane passes the work on to Plane3d.set. safeNormalize
 * is the shared guard that avoids normalizing a vector that is zero or too short.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Point4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

/**
 * 3D vector helpers. Unless named ...Eq, they return new objects and leave their arguments as
 * they were.
 */
public final class Util3D
{
	private Util3D() {}

	public static Point3d xform(Matrix4d m, Point3d p)
	{
		Point3d r = new Point3d(p);
		m.transform(r);
		return r;
	}

	/** With project, the result is divided by the transformed w (for projective matrices). */
	public static Point3d xform(Matrix4d m, Point3d p, boolean project)
	{
		if (!project)
			return xform(m, p);
		Point4d q = new Point4d(p.x, p.y, p.z, 1);
		m.transform(q);
		// A transformed w of 0 makes the result non-finite.
		return new Point3d(q.x / q.w, q.y / q.w, q.z / q.w);
	}

	public static Vector3d xform(Matrix4d m, Vector3d v)
	{
		Vector3d r = new Vector3d(v);
		m.transform(r);
		return r;
	}

	/** Transforms p in place and returns it. */
	public static Point3d xformEq(Matrix4d m, Point3d p)
	{
		m.transform(p);
		return p;
	}

	/** x and y of the transformed point. */
	public static Point2d xform2d(Matrix4d m, Point3d p)
	{
		Point3d r = xform(m, p);
		return new Point2d(r.x, r.y);
	}

	public static Optional<Matrix4d> invertNoThrow(Matrix4d m)
	{
		try
		{
			// The inverse is worked on a copy, and a result with any non-finite element is
			// reported as empty, the same as an exception from invert.
			Matrix4d r = new Matrix4d(m);
			r.invert();
			for (int i = 0; i < 4; i++)
				for (int j = 0; j < 4; j++)
					if (!Double.isFinite(r.getElement(i, j)))
						return Optional.empty();
			return Optional.of(r);
		} catch (RuntimeException e)
		{
			return Optional.empty();
		}
	}

	public static Point3d add(Point3d p, Tuple3d v)
	{
		return new Point3d(p.x + v.x, p.y + v.y, p.z + v.z);
	}

	public static Vector3d add(Vector3d a, Vector3d b)
	{
		return new Vector3d(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	public static Point3d sub(Point3d p, Tuple3d v)
	{
		return new Point3d(p.x - v.x, p.y - v.y, p.z - v.z);
	}

	public static Vector3d sub(Vector3d a, Vector3d b)
	{
		return new Vector3d(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public static Vector3d scale(Vector3d v, double s)
	{
		return new Vector3d(v.x * s, v.y * s, v.z * s);
	}

	public static Vector3d negate(Vector3d v)
	{
		return new Vector3d(-v.x, -v.y, -v.z);
	}

	public static Vector3d cross(Vector3d a, Vector3d b)
	{
		Vector3d r = new Vector3d();
		r.cross(a, b);
		return r;
	}

	/** The vector from a to b. */
	public static Vector3d vector(Point3d a, Point3d b)
	{
		return new Vector3d(b.x - a.x, b.y - a.y, b.z - a.z);
	}

	/** The unit vector from a to b. */
	public static Vector3d vectorN(Point3d a, Point3d b)
	{
		return normalize(vector(a, b));
	}

	public static Vector3d normalize(Vector3d v)
	{
		Vector3d r = new Vector3d(v);
		r.normalize();
		return r;
	}

	/**
	 * Normalizes v in place when its length is above eps and returns that length; otherwise v is
	 * left as it was and 0 is returned.
	 */
	public static double safeNormalize(Vector3d v, double eps)
	{
		double len = v.length();
		// The extra len == 0 check keeps a zero vector from being divided by zero when eps is
		// negative. A NaN length fails len > eps.
		if (!(len > eps) || len == 0)
			return 0;
		v.scale(1 / len);
		return len;
	}

	/** True when the two directions are perpendicular within eps (cosine of their angle). */
	public static boolean testPerpendicular(Vector3d a, Vector3d b, double eps)
	{
		double l = a.length() * b.length();
		// A zero-length vector counts as perpendicular to anything.
		return l == 0 || Math.abs(a.dot(b) / l) <= eps;
	}

	/** Point at t along the line from p in direction dir. */
	public static Point3d linePoint(Point3d p, Vector3d dir, double t)
	{
		return new Point3d(p.x + dir.x * t, p.y + dir.y * t, p.z + dir.z * t);
	}

	/** Point at t along the segment p1 (t = 0) to p2 (t = 1). */
	public static Point3d linesegPoint(Point3d p1, Point3d p2, double t)
	{
		return new Point3d(p1.x + (p2.x - p1.x) * t, p1.y + (p2.y - p1.y) * t, p1.z + (p2.z - p1.z) * t);
	}

	public static Point3d lerp(Point3d a, Point3d b, double t)
	{
		return linesegPoint(a, b, t);
	}

	/** Parameter of p's projection on the line through p1 (0) and p2 (1); not clamped. */
	public static double tOnLineSeg(Point3d p1, Point3d p2, Point3d p)
	{
		double dx = p2.x - p1.x, dy = p2.y - p1.y, dz = p2.z - p1.z;
		double l2 = dx * dx + dy * dy + dz * dz;
		// When the two points coincide, the parameter is 0.
		if (l2 == 0)
			return 0;
		return ((p.x - p1.x) * dx + (p.y - p1.y) * dy + (p.z - p1.z) * dz) / l2;
	}

	public static Point3d getMidPoint(Point3d a, Point3d b)
	{
		return new Point3d((a.x + b.x) * 0.5, (a.y + b.y) * 0.5, (a.z + b.z) * 0.5);
	}

	/** Swaps coordinates between min and max so that min <= max on each axis. */
	public static void rectify(Point3d min, Point3d max)
	{
		double t;
		if (min.x > max.x) { t = min.x; min.x = max.x; max.x = t; }
		if (min.y > max.y) { t = min.y; min.y = max.y; max.y = t; }
		if (min.z > max.z) { t = min.z; min.z = max.z; max.z = t; }
	}

	/** Signed angle from a to b about the axis n, in (-pi, pi]. */
	public static double angle(Vector3d a, Vector3d b, Vector3d n)
	{
		Vector3d c = cross(a, b);
		// n need not be unit length because its component is divided by its length, and MIN_NORMAL
		// prevents dividing by zero.
		return Math.atan2(c.dot(n) / Math.max(n.length(), Double.MIN_NORMAL), a.dot(b));
	}

	/** Angle turning counterclockwise about n from a to b, in [0, 2 pi). */
	public static double angle0To2PI(Vector3d a, Vector3d b, Vector3d n)
	{
		double r = angle(a, b, n);
		return r < 0 ? r + 2 * Math.PI : r;
	}

	/** Spherical interpolation of directions; the length is interpolated linearly. */
	public static Vector3d slerp(Vector3d a, Vector3d b, double t)
	{
		double la = a.length(), lb = b.length();
		if (la == 0 || lb == 0)
			return new Vector3d(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t, a.z + (b.z - a.z) * t);
		// The cosine is clamped so that rounding just beyond ±1 cannot make acos return NaN.
		double cos = Math.max(-1, Math.min(1, a.dot(b) / (la * lb)));
		double om = Math.acos(cos);
		double len = la + (lb - la) * t;
		Vector3d r;
		// When the directions are nearly parallel or opposite, sin(om) is about 0, so the unit
		// directions are blended linearly instead.
		if (Math.sin(om) < 1e-9)
			r = new Vector3d(a.x / la + (b.x / lb - a.x / la) * t, a.y / la + (b.y / lb - a.y / la) * t,
					a.z / la + (b.z / lb - a.z / la) * t);
		else
		{
			// The weights are divided by la and lb so that the unit directions are blended. For
			// example, a (1,0,0), b (0,2,0) and t 0.5 give om pi/2, a direction of (0.707, 0.707,
			// 0), and a length of 1.5.
			double s0 = Math.sin((1 - t) * om) / Math.sin(om) / la, s1 = Math.sin(t * om) / Math.sin(om) / lb;
			r = new Vector3d(a.x * s0 + b.x * s1, a.y * s0 + b.y * s1, a.z * s0 + b.z * s1);
		}
		// The length is set only after normalizing, and a zero blend stays zero because
		// safeNormalize leaves it as it was.
		safeNormalize(r, 0);
		r.scale(len);
		return r;
	}

	/** A random unit vector. */
	public static Vector3d newRandomVector(Random rand)
	{
		while (true)
		{
			// Only points inside the unit ball are kept, which makes the directions uniform
			// instead of bunched toward the cube's corners. Near-zero points are rejected so their
			// direction stays numerically stable.
			Vector3d v = new Vector3d(rand.nextDouble() * 2 - 1, rand.nextDouble() * 2 - 1, rand.nextDouble() * 2 - 1);
			double l = v.lengthSquared();
			if (l > 1e-6 && l <= 1)
			{
				v.scale(1 / Math.sqrt(l));
				return v;
			}
		}
	}

	/** A uniformly distributed random point of the triangle abc. */
	public static Point3d getRandomPointInTri(Point3d a, Point3d b, Point3d c, Random rand)
	{
		double u = rand.nextDouble(), v = rand.nextDouble();
		// A pair that falls in the far half of the unit square is folded back, so that every
		// sample lands inside the triangle.
		if (u + v > 1)
		{
			u = 1 - u;
			v = 1 - v;
		}
		return new Point3d(a.x + (b.x - a.x) * u + (c.x - a.x) * v, a.y + (b.y - a.y) * u + (c.y - a.y) * v,
				a.z + (b.z - a.z) * u + (c.z - a.z) * v);
	}

	/** Newell's (unnormalized) normal of a polygon: its length is twice the area. */
	private static Vector3d newell(List<Point3d> pts)
	{
		double nx = 0, ny = 0, nz = 0;
		int n = pts.size();
		for (int i = 0; i < n; i++)
		{
			Point3d a = pts.get(i), b = pts.get((i + 1) % n);
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
		}
		return new Vector3d(nx, ny, nz);
	}

	public static double simplePolygonArea(List<Point3d> pts)
	{
		return newell(pts).length() * 0.5;
	}

	/** Area signed by the polygon's winding about normal (negated when not ccw). */
	public static double simplePolygonArea(List<Point3d> pts, boolean ccw, Vector3d normal)
	{
		// The Newell normal is projected onto normal's direction, so a polygon that winds the
		// other way about normal gets a negative area.
		double a = newell(pts).dot(normal) * 0.5 / Math.max(normal.length(), Double.MIN_NORMAL);
		return ccw ? a : -a;
	}

	public static Vector3d simplePolygonNormal(List<Point3d> pts, boolean ccw)
	{
		return simplePolygonNormal(pts, ccw, 0.0);
	}

	/** Unit normal following the point order when ccw; null when its length is not above eps. */
	public static Vector3d simplePolygonNormal(List<Point3d> pts, boolean ccw, double eps)
	{
		Vector3d n = newell(pts);
		// A zero or too-short normal gives null, which rules out collinear or coincident points.
		if (safeNormalize(n, eps) == 0)
			return null;
		if (!ccw)
			n.negate();
		return n;
	}

	public static Plane3d simplePolygonPlane(List<Point3d> pts, boolean ccw)
	{
		return simplePolygonPlane(pts, ccw, 0.0);
	}

	/** The polygon's plane (unit normal following the point order when ccw), null when degenerate. */
	public static Plane3d simplePolygonPlane(List<Point3d> pts, boolean ccw, double eps)
	{
		// Plane3d.set's all-zero result for a degenerate polygon fails isValid and becomes null
		// here.
		Plane3d p = new Plane3d().set(eps, ccw, pts.toArray(new Point3d[0]));
		return p.isValid() ? p : null;
	}

	public static Point3d simplePolygonCentroid(Point3d[] pts)
	{
		return simplePolygonCentroid(Arrays.asList(pts));
	}

	/** Area centroid of a planar polygon; the corners' average when it has no area. */
	public static Point3d simplePolygonCentroid(List<Point3d> pts)
	{
		int n = pts.size();
		Point3d avg = new Point3d();
		for (Point3d p : pts)
			avg.add(p);
		avg.scale(1.0 / n);
		Vector3d normal = newell(pts);
		double total = 0;
		Point3d c = new Point3d();
		for (int i = 1; i + 1 < n; i++)
		{
			// fan triangles from the first corner, weighted by their signed area along normal
			Vector3d cr = cross(vector(pts.get(0), pts.get(i)), vector(pts.get(0), pts.get(i + 1)));
			// Each weight is the triangle's area projected on the Newell normal, and the common
			// scale cancels out in the division by total. The signs let the fan handle concave
			// polygons.
			double a = cr.dot(normal);
			total += a;
			c.x += a * (pts.get(0).x + pts.get(i).x + pts.get(i + 1).x) / 3;
			c.y += a * (pts.get(0).y + pts.get(i).y + pts.get(i + 1).y) / 3;
			c.z += a * (pts.get(0).z + pts.get(i).z + pts.get(i + 1).z) / 3;
		}
		// A zero or NaN total means the polygon has no area, so the plain corner average is
		// returned.
		if (total == 0 || Double.isNaN(total))
			return avg;
		c.scale(1 / total);
		return c;
	}

	/** True when all points lie within eps of one plane. */
	public static boolean areCoplanar(double eps, Point3d... pts)
	{
		Plane3d pl = new Plane3d(true, pts);
		// Points with no plane of their own, such as collinear points or fewer than three, count
		// as coplanar.
		if (!pl.isValid())
			return true;
		for (Point3d p : pts)
			if (Math.abs(pl.distance(p)) > eps)
				return false;
		return true;
	}

	/** True for a planar polygon whose corners all turn the same way (within eps). */
	public static boolean isConvex(double eps, Point3d... pts)
	{
		int n = pts.length;
		if (n < 3)
			return false;
		Vector3d normal = newell(Arrays.asList(pts));
		if (safeNormalize(normal, 0) == 0)
			return false;
		for (int i = 0; i < n; i++)
		{
			Point3d a = pts[i], b = pts[(i + 1) % n], c = pts[(i + 2) % n];
			// Each corner's turn is measured against the polygon's normal, so a reflex corner
			// gives a negative value. Turns down to -eps are tolerated.
			if (cross(vector(a, b), vector(b, c)).dot(normal) < -eps)
				return false;
		}
		return true;
	}

	/**
	 * Drops points within tol of the point before them (and, for a closed loop, a last point
	 * within tol of the first).
	 */
	public static Point3d[] deleteDupPoints(double tol, boolean closed, Point3d... pts)
	{
		List<Point3d> out = new ArrayList<>(pts.length);
		for (Point3d p : pts)
			if (out.isEmpty() || out.get(out.size() - 1).distance(p) > tol)
				out.add(p);
		if (closed)
			while (out.size() > 1 && out.get(out.size() - 1).distance(out.get(0)) <= tol)
				out.remove(out.size() - 1);
		return out.toArray(new Point3d[0]);
	}
}
