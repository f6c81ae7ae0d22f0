/*
 * Builds an axis-aligned box from points, boxes and other search volumes. The empty state is min =
 * +∞ and max = −∞, so the first point added sets both sides. Most operations first check isValid
 * (min ≤ max on every axis): add, volumeEps, test, scale and transformEq treat an invalid box as
 * empty. ensureValidSize and transformEq change the box in place and return it, while scale and
 * transform return new boxes.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Axis aligned box in double precision. A new box is empty (invalid) until something is added.
 * As a search test it finds the boxes that meet it.
 */
public class AABox implements ISearchVol, ITest<AABox>, Cloneable, Serializable
{
	private static final long serialVersionUID = -6211540446326524458L;

	/** Padding added to each extent by volumeEps. */
	public static final double VOL_EPS = 1e-9;
	/** Coordinates beyond this size are not safe to display or edit. */
	public static final double UNSAFE_BOUND = 1e10;

	/**
	 * The six-argument constructor and set take values as they are, so min > max on any axis
	 * leaves a box that counts as invalid.
	 */
	protected double minx, miny, minz, maxx, maxy, maxz;

	public AABox()
	{
		reset();
	}

	public AABox(AABox b)
	{
		minx = b.minx; miny = b.miny; minz = b.minz;
		maxx = b.maxx; maxy = b.maxy; maxz = b.maxz;
	}

	public AABox(double minx, double miny, double minz, double maxx, double maxy, double maxz)
	{
		this.minx = minx; this.miny = miny; this.minz = minz;
		this.maxx = maxx; this.maxy = maxy; this.maxz = maxz;
	}

	/** The box covering both points, in any order. */
	public AABox(Point3d a, Point3d b)
	{
		reset();
		add(a);
		add(b);
	}

	public AABox(Point3d p)
	{
		this(p.x, p.y, p.z, p.x, p.y, p.z);
	}

	public AABox(Point3d... pts)
	{
		reset();
		add(pts);
	}

	/** Makes the box empty. */
	public void reset()
	{
		// Infinities make the first addPoint set both sides: adding (1, 2, 3) to an empty box
		// gives a point box at (1, 2, 3).
		minx = miny = minz = Double.POSITIVE_INFINITY;
		maxx = maxy = maxz = Double.NEGATIVE_INFINITY;
	}

	public void set(Point3d min, Point3d max)
	{
		minx = min.x; miny = min.y; minz = min.z;
		maxx = max.x; maxy = max.y; maxz = max.z;
	}

	public void addPoint(double x, double y, double z)
	{
		// Min and max are tested separately, not with else, because the first point has to lower
		// min and raise max at the same time.
		if (x < minx) minx = x;
		if (x > maxx) maxx = x;
		if (y < miny) miny = y;
		if (y > maxy) maxy = y;
		if (z < minz) minz = z;
		if (z > maxz) maxz = z;
	}

	public void add(Point3d p)
	{
		addPoint(p.x, p.y, p.z);
	}

	public void add(Point3d a, Point3d b)
	{
		add(a);
		add(b);
	}

	public void add(Point3d[] pts)
	{
		for (Point3d p : pts)
			add(p);
	}

	public void add(AABox b)
	{
		// An invalid box, even one crossed on a single axis, adds nothing.
		if (!b.isValid())
			return;
		if (b.minx < minx) minx = b.minx;
		if (b.miny < miny) miny = b.miny;
		if (b.minz < minz) minz = b.minz;
		if (b.maxx > maxx) maxx = b.maxx;
		if (b.maxy > maxy) maxy = b.maxy;
		if (b.maxz > maxz) maxz = b.maxz;
	}

	@Override
	public void add(ISearchVol v)
	{
		// Volumes other than AABox and AABoxf are ignored.
		if (v instanceof AABox)
			add((AABox) v);
		else if (v instanceof AABoxf && v.isValid())
		{
			AABoxf f = (AABoxf) v;
			addPoint(f.minx, f.miny, f.minz);
			addPoint(f.maxx, f.maxy, f.maxz);
		}
	}

	@Override
	public boolean isValid()
	{
		// A reset box fails because +∞ ≤ −∞ is false, a point box passes, and a NaN coordinate
		// fails.
		return minx <= maxx && miny <= maxy && minz <= maxz;
	}

	/** True when a side is infinite (which includes an empty, reset box). */
	public boolean isInfinite()
	{
		return Double.isInfinite(minx) || Double.isInfinite(miny) || Double.isInfinite(minz)
				|| Double.isInfinite(maxx) || Double.isInfinite(maxy) || Double.isInfinite(maxz);
	}

	/** True when a side lies beyond UNSAFE_BOUND (or is infinite). */
	public boolean hasUnsafeBounds()
	{
		// Example: minx = -2e10 gives true; an empty box gives true as well, since its sides are
		// infinite.
		return Math.max(Math.max(Math.abs(minx), Math.abs(miny)), Math.abs(minz)) > UNSAFE_BOUND
				|| Math.max(Math.max(Math.abs(maxx), Math.abs(maxy)), Math.abs(maxz)) > UNSAFE_BOUND;
	}

	@Override
	public double volumeEps()
	{
		if (!isValid())
			return 0;
		// The padding keeps flat boxes from having zero volume: 2 × 3 × 0 gives about 6e-9.
		return (maxx - minx + VOL_EPS) * (maxy - miny + VOL_EPS) * (maxz - minz + VOL_EPS);
	}

	public boolean contains(Point3d p, double tol)
	{
		// tol widens each side; a negative tol shrinks the box.
		return p.x >= minx - tol && p.x <= maxx + tol && p.y >= miny - tol && p.y <= maxy + tol
				&& p.z >= minz - tol && p.z <= maxz + tol;
	}

	/** How b lies relative to this box: INSIDE it, INTERSECTS (touching counts) or OUTSIDE. */
	@Override
	public Containment test(AABox b)
	{
		if (!b.isValid() || !isValid())
			return Containment.OUTSIDE;
		// Strict comparisons mean that boxes sharing only a face count as INTERSECTS, not OUTSIDE.
		if (b.maxx < minx || b.minx > maxx || b.maxy < miny || b.miny > maxy || b.maxz < minz || b.minz > maxz)
			return Containment.OUTSIDE;
		// A b equal to this box counts as INSIDE.
		if (b.minx >= minx && b.maxx <= maxx && b.miny >= miny && b.maxy <= maxy && b.minz >= minz && b.maxz <= maxz)
			return Containment.INSIDE;
		return Containment.INTERSECTS;
	}

	public double getMinX() { return minx; }
	public double getMinY() { return miny; }
	public double getMinZ() { return minz; }
	public double getMaxX() { return maxx; }
	public double getMaxY() { return maxy; }
	public double getMaxZ() { return maxz; }

	/** Extent along z. */
	public double getHeight()
	{
		return maxz - minz;
	}

	public Point3d getMin()
	{
		return new Point3d(minx, miny, minz);
	}

	public Point3d getMax()
	{
		return new Point3d(maxx, maxy, maxz);
	}

	// corners: lower case is the minimum, upper case the maximum, in x, y, z order
	public Point3d mmm() { return new Point3d(minx, miny, minz); }
	public Point3d mmM() { return new Point3d(minx, miny, maxz); }
	public Point3d mMm() { return new Point3d(minx, maxy, minz); }
	public Point3d mMM() { return new Point3d(minx, maxy, maxz); }
	public Point3d Mmm() { return new Point3d(maxx, miny, minz); }
	public Point3d MmM() { return new Point3d(maxx, miny, maxz); }
	public Point3d MMm() { return new Point3d(maxx, maxy, minz); }
	public Point3d MMM() { return new Point3d(maxx, maxy, maxz); }

	/**
	 * The eight corners as new points; with removeDups, corners that coincide (flat boxes) are
	 * given once.
	 */
	public Point3d[] getVerts(boolean removeDups)
	{
		// The order is the min-z face counter-clockwise seen from +z, then the max-z face in the
		// same order.
		Point3d[] v = { mmm(), Mmm(), MMm(), mMm(), mmM(), MmM(), MMM(), mMM() };
		if (!removeDups)
			return v;
		// distinct compares coordinates and keeps first occurrences in order: a box flat in z
		// gives the four min-z corners.
		return java.util.Arrays.stream(v).distinct().toArray(Point3d[]::new);
	}

	/**
	 * Makes the box usable by a camera: an empty box becomes a cube of side minSize about the
	 * origin, and every extent below minExtent is widened about its centre to minExtent.
	 */
	public AABox ensureValidSize(double minSize, double minExtent)
	{
		// Any invalid box, including one crossed on a single axis, is replaced as a whole: minSize
		// 2 gives [-1, 1] on every axis.
		if (!isValid())
		{
			double h = minSize * 0.5;
			minx = miny = minz = -h;
			maxx = maxy = maxz = h;
		}
		double d;
		// Widening keeps the centre: x in [0, 0.2] with minExtent 1 becomes [-0.4, 0.6].
		if ((d = maxx - minx) < minExtent) { minx -= (minExtent - d) * 0.5; maxx = minx + minExtent; }
		if ((d = maxy - miny) < minExtent) { miny -= (minExtent - d) * 0.5; maxy = miny + minExtent; }
		if ((d = maxz - minz) < minExtent) { minz -= (minExtent - d) * 0.5; maxz = minz + minExtent; }
		return this;
	}

	/** A new box scaled by factor about this box's centre. */
	public AABox scale(double factor)
	{
		if (!isValid())
			return new AABox();
		// Each half-extent is scaled about the centre: [0, 2] with factor 1.5 gives [-0.5, 2.5].
		double cx = (minx + maxx) * 0.5, cy = (miny + maxy) * 0.5, cz = (minz + maxz) * 0.5;
		double hx = (maxx - minx) * 0.5 * factor, hy = (maxy - miny) * 0.5 * factor,
				hz = (maxz - minz) * 0.5 * factor;
		return new AABox(cx - hx, cy - hy, cz - hz, cx + hx, cy + hy, cz + hz);
	}

	/** A new box covering this box's corners transformed by m. */
	public AABox transform(Matrix4d m)
	{
		return new AABox(this).transformEq(m);
	}

	/** Replaces this box by the box covering its corners transformed by m. */
	public AABox transformEq(Matrix4d m)
	{
		if (!isValid())
			return this;
		// The corners are taken before reset, because reset overwrites the fields they are built
		// from.
		Point3d[] v = getVerts(false);
		reset();
		for (Point3d p : v)
		{
			// Only corners are transformed, so a rotated box grows: a unit square turned 45° about
			// z gets an x extent of √2.
			m.transform(p);
			addPoint(p.x, p.y, p.z);
		}
		return this;
	}

	@Override
	public AABox clone()
	{
		try
		{
			// A shallow copy is enough, because every field is a primitive double.
			return (AABox) super.clone();
		} catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof AABox))
			return false;
		AABox b = (AABox) o;
		// Exact == on all six values, so two reset boxes are equal.
		return minx == b.minx && miny == b.miny && minz == b.minz && maxx == b.maxx && maxy == b.maxy
				&& maxz == b.maxz;
	}

	@Override
	public int hashCode()
	{
		// The hash is taken over the same six values that equals compares.
		return java.util.Arrays.hashCode(new double[] { minx, miny, minz, maxx, maxy, maxz });
	}
}
