/*
 * Stores a plane as four coefficients and builds it from explicit values, from a normal and a
 * point, or from a polygon using Newell's method. A plane is invalid when its normal is zero or
 * not finite, and the polygon builders produce that all-zero plane when the points are degenerate.
 * Signed distance is a true distance only for a unit normal, while the point-on-plane and
 * projection methods divide by the squared normal length and so work for any valid plane.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * The plane x*px + y*py + z*pz + w = 0. Planes built from a normal or from points have a unit
 * normal; a plane whose normal is zero is invalid.
 */
public class Plane3d implements Serializable
{
	private static final long serialVersionUID = 3594471632201838573L;

	public double x, y, z, w;

	/** An invalid plane, to be set later. */
	public Plane3d()
	{
	}

	public Plane3d(double x, double y, double z, double w)
	{
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Plane3d(Plane3d p)
	{
		this(p.x, p.y, p.z, p.w);
	}

	/** The plane through pt with the given normal (normalized here). */
	public Plane3d(Vector3d normal, Point3d pt)
	{
		double len = normal.length();
		if (len > 0)
		{
			x = normal.x / len;
			y = normal.y / len;
			z = normal.z / len;
			w = -(x * pt.x + y * pt.y + z * pt.z);
		}
	}

	/** The plane of a polygon; its normal follows the point order when ccw, else the reverse. */
	public Plane3d(boolean ccw, Point3d... pts)
	{
		set(ccw, pts);
	}

	public Plane3d set(boolean ccw, Point3d[] pts)
	{
		return set(0.0, ccw, pts);
	}

	/**
	 * Sets this to the plane of a polygon (Newell's normal through the centroid). The plane is
	 * invalid when the normal's length is not above eps.
	 */
	public Plane3d set(double eps, boolean ccw, Point3d[] pts)
	{
		// Newell's sums give a normal whose length is twice the polygon's area, and the corners'
		// sum gives the centroid after dividing by n. For the square (0,0,0), (1,0,0), (1,1,0),
		// (0,1,0), nz comes out as 2, so the normal is +z and w is 0.
		double nx = 0, ny = 0, nz = 0, cx = 0, cy = 0, cz = 0;
		int n = pts.length;
		for (int i = 0; i < n; i++)
		{
			Point3d a = pts[i], b = pts[(i + 1) % n];
			nx += (a.y - b.y) * (a.z + b.z);
			ny += (a.z - b.z) * (a.x + b.x);
			nz += (a.x - b.x) * (a.y + b.y);
			cx += a.x;
			cy += a.y;
			cz += a.z;
		}
		double len = Math.sqrt(nx * nx + ny * ny + nz * nz);
		// Fewer than three points, a normal no longer than eps, or a NaN length (which fails len >
		// eps) all leave the invalid all-zero plane.
		if (n < 3 || !(len > eps) || len == 0)
		{
			x = y = z = w = 0;
			return this;
		}
		if (!ccw)
			len = -len;
		x = nx / len;
		y = ny / len;
		z = nz / len;
		// Dividing by n turns the summed corners into their average, so the plane passes through
		// the vertex centroid.
		w = -(x * cx + y * cy + z * cz) / n;
		return this;
	}

	public boolean isValid()
	{
		double l = x * x + y * y + z * z;
		// Adding w into the NaN check also rejects a plane whose offset alone is NaN.
		return l > 0 && !Double.isInfinite(l) && !Double.isNaN(l + w);
	}

	public Vector3d getNormal()
	{
		return new Vector3d(x, y, z);
	}

	/** The point of the plane nearest the origin. */
	public Point3d getPointOnPlane()
	{
		double l = x * x + y * y + z * z;
		// Dividing by the squared length keeps this correct for a normal that is not unit; an
		// invalid plane yields NaN coordinates.
		return new Point3d(-w * x / l, -w * y / l, -w * z / l);
	}

	/** Signed distance of p (positive on the normal's side), for a unit normal. */
	public double distance(Point3d p)
	{
		return x * p.x + y * p.y + z * p.z + w;
	}

	public Point3d projectOntoPlane(Point3d p)
	{
		double l = x * x + y * y + z * z;
		// The distance is scaled by 1 / |n|^2 so that d * n is the true offset even when the
		// normal is not unit length.
		double d = distance(p) / l;
		return new Point3d(p.x - d * x, p.y - d * y, p.z - d * z);
	}

	/** The same plane facing the other way. */
	public Plane3d negate()
	{
		return new Plane3d(-x, -y, -z, -w);
	}

	public Plane3d negateEq()
	{
		x = -x;
		y = -y;
		z = -z;
		w = -w;
		return this;
	}

	/** The plane carried by the transform m (a new plane with a unit normal). */
	public Plane3d transformBy(Matrix4d m)
	{
		// A point on the plane is moved by m, while the normal goes through the inverse transpose
		// so it stays perpendicular under non-uniform scaling. m must be invertible.
		Point3d p = getPointOnPlane();
		m.transform(p);
		// normals go by the inverse transpose
		Matrix4d it = new Matrix4d(m);
		it.invert();
		it.transpose();
		Vector3d n = getNormal();
		it.transform(n);
		return new Plane3d(n, p);
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Plane3d))
			return false;
		Plane3d p = (Plane3d) o;
		return x == p.x && y == p.y && z == p.z && w == p.w;
	}

	@Override
	public int hashCode()
	{
		return java.util.Arrays.hashCode(new double[] { x, y, z, w });
	}
}
