/*
 * Keeps a polygon with holes as one flat point array plus a start offset for each loop. A loop's
 * length comes from the next loop's offset or, for the last loop, from the end of the array.
 * Operations that change points build a new GeneralPoly with a cloned offsets array, while plane
 * and normal come from the boundary loop alone. The static triangulate works on any IPolygon
 * through its accessors, which is how NGon uses it too.
 */
package melvotra.geometry.objs;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

/**
 * A polygon with holes: the first loop is the boundary, the others holes. All loops' points are
 * in one array; loopOffsets holds where each loop starts.
 */
public class GeneralPoly extends AFace implements IPolygon
{
	private static final long serialVersionUID = 1L;

	/**
	 * Both arrays are stored as passed by the first constructor, not copied.
	 */
	public final Point3d[] points;
	public final int[] loopOffsets;

	public GeneralPoly(Point3d[] points, int[] loopOffsets)
	{
		this.points = points;
		this.loopOffsets = loopOffsets;
	}

	public GeneralPoly(Point3d[][] loops)
	{
		// Example: loops of 4 and 3 points give loopOffsets {0, 4} and a points array of 7.
		int n = 0;
		loopOffsets = new int[loops.length];
		for (int i = 0; i < loops.length; i++)
		{
			loopOffsets[i] = n;
			n += loops[i].length;
		}
		points = new Point3d[n];
		for (int i = 0; i < loops.length; i++)
			System.arraycopy(loops[i], 0, points, loopOffsets[i], loops[i].length);
	}

	@Override
	public int getNumLoops()
	{
		return loopOffsets.length;
	}

	@Override
	public int getNumPoints(int loopN)
	{
		// Example: offsets {0, 4} and 7 points give loop 0 4-0 = 4 points and loop 1 7-4 = 3.
		int end = loopN + 1 < loopOffsets.length ? loopOffsets[loopN + 1] : points.length;
		return end - loopOffsets[loopN];
	}

	@Override
	public Point3d getPoint(int loopN, int ptN)
	{
		return points[loopOffsets[loopN] + ptN];
	}

	@Override
	public Vector3d getNormalIfValid(boolean oriented)
	{
		// Holes play no part; only the boundary loop sets the normal.
		return Util3D.simplePolygonNormal(getLoop(0), oriented, 0.0);
	}

	@Override
	public Plane3d getPlaneIfValid(boolean oriented)
	{
		return Util3D.simplePolygonPlane(getLoop(0), oriented, 0.0);
	}

	@Override
	public GeneralPoly transform(TransformInfo xform, int xopts)
	{
		// The identity transform returns this itself, with no copy.
		if (xform.isIdentity())
			return this;
		Matrix4d m = xform.getMatrix();
		Point3d[] pts = new Point3d[points.length];
		for (int i = 0; i < pts.length; i++)
			pts[i] = Util3D.xform(m, points[i]);
		// Offsets are cloned so the new polygon has its own array.
		return new GeneralPoly(pts, loopOffsets.clone());
	}

	@Override
	public GeneralPoly optimize(IPointOptimizer opt)
	{
		Point3d[] pts = new Point3d[points.length];
		boolean same = true;
		for (int i = 0; i < pts.length; i++)
			same &= (pts[i] = opt.getExisting(points[i])) == points[i];
		return same ? this : new GeneralPoly(pts, loopOffsets.clone());
	}

	/** Every loop reversed, the loops kept in order. */
	@Override
	public GeneralPoly flipOrient()
	{
		Point3d[] pts = new Point3d[points.length];
		for (int l = 0; l < loopOffsets.length; l++)
		{
			// Each loop is reversed in place within its own range, so offsets stay valid: a loop
			// a,b,c at offset 4 becomes c,b,a at offset 4.
			int start = loopOffsets[l], n = getNumPoints(l);
			for (int i = 0; i < n; i++)
				pts[start + i] = points[start + n - 1 - i];
		}
		return new GeneralPoly(pts, loopOffsets.clone());
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(double tol, boolean flag)
	{
		// The flag is handed back unchanged.
		return new Pair<>(triangulate(this), flag);
	}

	/**
	 * Triangulates a planar polygon (holes by the even-odd rule) in its plane with the
	 * constrained Delaunay triangulator. The triangles wind like the boundary loop; input corners
	 * are kept as they are.
	 */
	static Mesh triangulate(IPolygon poly)
	{
		// A polygon with no valid plane yields an empty triangle mesh rather than an exception.
		Plane3d plane = poly.getPlaneIfValid(true);
		if (plane == null)
			return new Mesh(new Point3d[0], new int[0], Mesh.PT_TRIANGLES);
		Matrix4d worldToPlane = Util.getWorldToLocalXform(plane);
		Matrix4d planeToWorld = Util.getLocalToWorldXform(plane);
		// Maps each projected 2D corner back to its input 3D point, so output vertices that match
		// a corner reuse that exact point instead of one projected back from the plane.
		Map<Point2d, Point3d> pointMap = new HashMap<>();
		MeshBuilder builder = new MeshBuilder(1e-9);
		for (int l = 0; l < poly.getNumLoops(); l++)
		{
			int n = poly.getNumPoints(l);
			for (int i = 0; i < n; i++)
			{
				// The modulo closes the loop: the last point is joined back to the first.
				Point3d a = poly.getPoint(l, i), b = poly.getPoint(l, (i + 1) % n);
				Point2d a2 = Util3D.xform2d(worldToPlane, a), b2 = Util3D.xform2d(worldToPlane, b);
				pointMap.put(a2, a);
				builder.addEdge(a2, b2);
			}
		}
		melvotra.delaunay.Mesh dmesh = builder.build();
		dmesh.triangulateEvenOdd(0);
		TriangulatorInfo info = dmesh.getOutput();
		Point3d[] verts = new Point3d[info.points.length];
		for (int i = 0; i < verts.length; i++)
		{
			Point3d p = pointMap.get(info.points[i]);
			// A point not in the map is not an input corner, so it is lifted from the plane's z =
			// 0 back to world coordinates.
			if (p == null)
			{
				p = new Point3d(info.points[i].x, info.points[i].y, 0);
				planeToWorld.transform(p);
			}
			verts[i] = p;
		}
		// The triangle indices are cloned so the mesh does not share the triangulator's array.
		return new Mesh(verts, info.triangles.clone(), Mesh.PT_TRIANGLES);
	}

	@Override
	public AABox getBoundingBox(AABox box)
	{
		// Adds every loop's points, holes included, to the given box and returns that same box.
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
