/*
 * Represents a convex region as the intersection of half-spaces, one per outward-facing plane, and
 * answers point, box, segment and polygon queries by checking each plane in turn. Box tests
 * compare the box centre's distance with the box's half-extent projected on the normal. Segments
 * are clipped by parameter, and polygons are clipped vertex by vertex with Sutherland-Hodgman. The
 * constructor keeps the given array itself, so later changes to that array or its planes change
 * the hull.
 */
package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * A convex volume bounded by planes whose normals point outwards: a point is inside when it is
 * on or behind every plane. With no planes it holds everything; a plane with a zero normal and
 * a positive w holds nothing.
 */
public class ConvexHull implements ITest<AABox>
{
	private final Plane3d[] d_planes;

	public ConvexHull(Plane3d... planes)
	{
		d_planes = planes;
	}

	public Plane3d[] getPlanes()
	{
		return d_planes;
	}

	public boolean acceptsAll()
	{
		// With no planes, every point passes contains and every valid box tests INSIDE.
		return d_planes.length == 0;
	}

	public boolean acceptsNone()
	{
		for (Plane3d p : d_planes)
			if (!p.isValid() && p.w > 0)
				return true;
		return false;
	}

	public boolean contains(Point3d p)
	{
		return contains(p, 0);
	}

	public boolean contains(Point3d p, double tol)
	{
		for (Plane3d pl : d_planes)
			if (pl.distance(p) > tol)
				return false;
		return true;
	}

	@Override
	public Containment test(AABox box)
	{
		return test(box, 0);
	}

	public Containment test(AABox box, double tol)
	{
		if (!box.isValid())
			return Containment.OUTSIDE;
		boolean inside = true;
		for (Plane3d p : d_planes)
		{
			// the box's lowest and highest distances to this plane
			double c = p.distance(new Point3d((box.getMinX() + box.getMaxX()) * 0.5,
					(box.getMinY() + box.getMaxY()) * 0.5, (box.getMinZ() + box.getMaxZ()) * 0.5));
			// r is the box's half-extent projected on the plane normal, so c - r and c + r bound
			// the distances of all its corners; e.g. normal (1,0,0) and a box 2 wide in x give r =
			// 1.
			double r = (Math.abs(p.x) * (box.getMaxX() - box.getMinX()) + Math.abs(p.y) * (box.getMaxY() - box.getMinY())
					+ Math.abs(p.z) * (box.getMaxZ() - box.getMinZ())) * 0.5;
			// Even the nearest corner lies beyond this plane, so the whole box is outside the
			// hull.
			if (c - r > tol)
				return Containment.OUTSIDE;
			// Some corner lies beyond this plane, which rules out INSIDE but not an overlap.
			if (c + r > tol)
				inside = false;
		}
		return inside ? Containment.INSIDE : Containment.INTERSECTS;
	}

	/** True when some part of the segment p1-p2 lies in the hull (grown by tol). */
	public boolean intersectsLineSeg(Point3d p1, Point3d p2, double tol)
	{
		double t0 = 0, t1 = 1;
		for (Plane3d p : d_planes)
		{
			// Shifting both distances by tol makes each plane act as if pushed outward by tol.
			double d1 = p.distance(p1) - tol, d2 = p.distance(p2) - tol;
			if (d1 > 0 && d2 > 0)
				return false;
			// Where the distance d1 + t(d2 - d1) crosses zero, t = d1 / (d1 - d2); e.g. d1 = 2 and
			// d2 = -2 give 0.5. An outside start raises t0, and an outside end lowers t1.
			if (d1 > 0)
				t0 = Math.max(t0, d1 / (d1 - d2));
			else if (d2 > 0)
				t1 = Math.min(t1, d1 / (d1 - d2));
			// Once the entering parameter passes the leaving one, no part of the segment lies
			// behind every plane.
			if (t0 > t1)
				return false;
		}
		return true;
	}

	/** True when some part of the convex polygon (lying in plane) is in the hull (grown by tol). */
	public boolean intersectsConvexPoly(double tol, Plane3d plane, Point3d[] poly)
	{
		List<Point3d> cur = new ArrayList<>(Arrays.asList(poly));
		for (Plane3d p : d_planes)
		{
			// Sutherland-Hodgman: keep the part behind the plane
			List<Point3d> next = new ArrayList<>(cur.size() + 1);
			for (int i = 0, n = cur.size(); i < n; i++)
			{
				Point3d a = cur.get(i), b = cur.get((i + 1) % n);
				double da = p.distance(a) - tol, db = p.distance(b) - tol;
				// Keeps vertices on or behind the plane, and an edge that crosses the plane adds
				// its crossing point at da / (da - db).
				if (da <= 0)
					next.add(a);
				if ((da <= 0) != (db <= 0))
					next.add(Util3D.linesegPoint(a, b, da / (da - db)));
			}
			// This plane clips the polygon away entirely.
			if (next.isEmpty())
				return false;
			cur = next;
		}
		return true;
	}

	/** The hull carried by the transform m. */
	public ConvexHull transform(Matrix4d m)
	{
		Plane3d[] planes = new Plane3d[d_planes.length];
		for (int i = 0; i < planes.length; i++)
			planes[i] = d_planes[i].isValid() ? d_planes[i].transformBy(m) : new Plane3d(d_planes[i]);
		return new ConvexHull(planes);
	}

	/**
	 * The part shared with other: a new hull bounded by both hulls' planes, which are copied when
	 * copy is set and shared otherwise.
	 */
	public ConvexHull intersect(ConvexHull other, boolean copy)
	{
		// Both plane arrays are joined as they are; duplicate planes are kept and only repeat the
		// same test.
		Plane3d[] planes = Arrays.copyOf(d_planes, d_planes.length + other.d_planes.length);
		System.arraycopy(other.d_planes, 0, planes, d_planes.length, other.d_planes.length);
		if (copy)
			for (int i = 0; i < planes.length; i++)
				planes[i] = new Plane3d(planes[i]);
		return new ConvexHull(planes);
	}
}
