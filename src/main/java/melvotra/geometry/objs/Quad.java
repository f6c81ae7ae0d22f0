/*
 * A single-loop face of four points kept in final fields p1 to p4, which the IPolygon accessors
 * expose as one loop of four points. Transform and point optimization return this when nothing
 * changes and a new Quad otherwise, while flipOrient always builds one. Plane and normal are
 * computed from the four points through Util3D, and triangulation picks whichever diagonal gives
 * the larger smallest triangle.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.function.ToDoubleFunction;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class Quad extends AFace implements IPolygon
{
	static final long serialVersionUID = 1;

	public final Point3d p1; //world coords
	public final Point3d p2; //world coords
	public final Point3d p3; //world coords
	public final Point3d p4; //world coords

	public Quad(Point3d p1, Point3d p2, Point3d p3, Point3d p4)
	{
		this.p1 = p1;
		this.p2 = p2;
		this.p3 = p3;
		this.p4 = p4;
	}

	@Override
	public Quad optimize(IPointOptimizer opt)
	{
		// Each corner is swapped for the optimizer's existing instance; a new Quad is built only
		// if some reference differs by identity.
		Point3d new_p1 = opt.getExisting(p1);
		Point3d new_p2 = opt.getExisting(p2);
		Point3d new_p3 = opt.getExisting(p3);
		Point3d new_p4 = opt.getExisting(p4);

		if (new_p1 != p1 || new_p2 != p2 || new_p3 != p3 || new_p4 != p4)
			return new Quad(new_p1, new_p2, new_p3, new_p4);
		else
			return this;
	}

	@Override
	public Quad flipOrient()
	{
		// Reversing the point order flips the winding, with p1 moving to last.
		return new Quad(p4, p3, p2, p1);
	}

	@Override
	public AABox getBoundingBox(AABox box)
	{
		box.add(p1);
		box.add(p2);
		box.add(p3);
		box.add(p4);
		return box;
	}

	@Override
	public boolean getBakeTransform()
	{
		return true;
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

	@Override
	public Quad transform(TransformInfo trans, int xopts)
	{
		// An identity transform returns this; otherwise each corner is transformed into a new
		// Quad.
		if (trans.isIdentity())
			return this;

		Matrix4d mx = trans.getMatrix();
		return new Quad(Util3D.xform(mx, p1), Util3D.xform(mx, p2), Util3D.xform(mx, p3), Util3D.xform(mx, p4));
	}

	//IPolygon
	@Override
	public int getNumLoops()
	{
		return 1;
	}

	@Override
	public int getNumPoints(int loopIndex)
	{
		// Any loop index answers 4, as there is only one loop.
		return 4;
	}

	@Override
	public Point3d getPoint(int loopIndex, int index)
	{
		switch (index)
		{
		case 0:
			return p1;
		case 1:
			return p2;
		case 2:
			return p3;
		case 3:
			return p4;
		}
		// An index outside 0 to 3 gives null.
		return null;
	}

	@Override
	public Plane3d getPlane(boolean oriented)
	{
		Plane3d plane = Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3, p4), oriented, 0);
		if (plane != null)
			return plane;
		else
			return new Plane3d(GeomConstants.VEC3D_ZERO, p1);
	}

	@Override
	public Plane3d getPlaneIfValid(boolean oriented)
	{
		return Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3, p4), oriented, 0);
	}

	@Override
	public Vector3d getNormalIfValid(boolean oriented)
	{
		return Util3D.simplePolygonNormal(Arrays.asList(p1, p2, p3, p4), oriented, 0);
	}

	/**
	 * The two splits: s_indices1 cuts along the p2-p4 diagonal into triangles (0,1,3) and (3,1,2),
	 * s_indices2 along p1-p3 into (0,1,2) and (2,3,0).
	 */
	private static final int[] s_indices1 = {0, 1, 3, 3, 1, 2};
	private static final int[] s_indices2 = {0, 1, 2, 2, 3, 0};

	@Override
	public Pair<Mesh, Boolean> triangulate(double tol, boolean simplifyMesh)
	{
		Point3d[] points = { p1, p2, p3, p4 };

		// Scores a split by the smaller of its two triangle areas.
		ToDoubleFunction<int[]> getTriArea = indices -> Math.min(Util3D.simplePolygonArea(theUtil.toList(ii->points[indices[ii]], 3)), Util3D.simplePolygonArea(theUtil.toList(ii->points[indices[3+ii]], 3)));

		double area1 = getTriArea.applyAsDouble(s_indices1);
		double area2 = getTriArea.applyAsDouble(s_indices2);

		// The split whose smaller triangle is larger wins, ties going to s_indices1; a unit square
		// scores 0.5 for both, so the p2-p4 diagonal is used. simplifyMesh is passed back as
		// given.
		return new Pair<>(new Mesh(points, (area1 >= area2 ? s_indices1 : s_indices2), (byte) 2), simplifyMesh);
	}
}
