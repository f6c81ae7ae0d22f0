/*
 * A single-loop polygon that works directly on its point array. Transforming, flipping and
 * optimizing copy the array into a new NGon, except that an identity transform, or an optimize
 * that shares no point, returns this. Triangulation goes through GeneralPoly's routine, which
 * reads the points through the polygon accessors.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A polygon of one loop held in an array (no points: no loop). The loopIndex arguments are
 * ignored.
 */
public class NGon extends AFace implements IPolygon
{
	private static final long serialVersionUID = 1L;

	/** The loop; the array is not copied (see PolyUtil.newPoly). */
	public final Point3d[] points;

	public NGon(Point3d... points)
	{
		this.points = points;
	}

	@Override
	public int getNumLoops()
	{
		// An empty array counts as no loop, so loop-based callers find nothing to walk.
		return points.length == 0 ? 0 : 1;
	}

	@Override
	public int getNumPoints(int loopN)
	{
		return points.length;
	}

	@Override
	public Point3d getPoint(int loopN, int ptN)
	{
		// ptN indexes the array directly; loopN is never checked.
		return points[ptN];
	}

	@Override
	public Vector3d getNormalIfValid(boolean oriented)
	{
		return Util3D.simplePolygonNormal(Arrays.asList(points), oriented, 0.0);
	}

	@Override
	public Plane3d getPlaneIfValid(boolean oriented)
	{
		return Util3D.simplePolygonPlane(Arrays.asList(points), oriented, 0.0);
	}

	@Override
	public NGon transform(TransformInfo xform, int xopts)
	{
		if (xform.isIdentity())
			return this;
		Matrix4d m = xform.getMatrix();
		Point3d[] pts = new Point3d[points.length];
		for (int i = 0; i < pts.length; i++)
			pts[i] = Util3D.xform(m, points[i]);
		return new NGon(pts);
	}

	@Override
	public NGon optimize(IPointOptimizer opt)
	{
		Point3d[] pts = new Point3d[points.length];
		boolean same = true;
		for (int i = 0; i < pts.length; i++)
			same &= (pts[i] = opt.getExisting(points[i])) == points[i];
		// A new NGon is built only when the optimizer swapped at least one point.
		return same ? this : new NGon(pts);
	}

	@Override
	public NGon flipOrient()
	{
		Point3d[] pts = new Point3d[points.length];
		// Example: a,b,c,d becomes d,c,b,a, so the winding reverses.
		for (int i = 0; i < pts.length; i++)
			pts[i] = points[pts.length - 1 - i];
		return new NGon(pts);
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(double tol, boolean flag)
	{
		return new Pair<>(GeneralPoly.triangulate(this), flag);
	}

	@Override
	public AABox getBoundingBox(AABox box)
	{
		box.add(points);
		return box;
	}

	@Override
	public IDOF getDOF()
	{
		return IDOF.FREE;
	}

	@Override
	public IDOF getRetainingDOF()
	{
		return IDOF.FREE;
	}
}
