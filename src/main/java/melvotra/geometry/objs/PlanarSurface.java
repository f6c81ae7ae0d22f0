/*
 * Represents an unbounded plane as a face, so most face operations reduce to the stored plane or
 * to fixed answers. Transforms and orientation flips leave this surface as it is and build a new
 * one from the plane returned by transformBy or negate. Ray picking intersects the plane directly
 * and reports a single face hit. Projection delegates to the plane, and every point classifies as
 * inside because there is no boundary curve to test against.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class PlanarSurface extends AFace
{
	private static final long serialVersionUID = 1L;
	
	public final Plane3d plane;
	
	public PlanarSurface(final Plane3d p)
	{
		plane = p;
	}

	@Override
	public PlanarSurface flipOrient()
	{
		return new PlanarSurface(plane.negate());
	}
	
	/**
	 * A single shared infinite box, reused so that the general case allocates nothing.
	 */
	private static final AABox s_infBox = new AABox(
			Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
			Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
	
	// Axis-aligned planes get a flat infinite box, all others the whole space
	@Override
	public AABox getBoundingBox(final AABox box)
	{
		// A normal component counts as zero within 1e-9, so nearly axis-aligned planes are treated
		// as exactly aligned. z is only tested after the x and y check fails.
		final boolean x0 = theUtil.eq0(plane.x, 1e-9);
		final boolean y0 = theUtil.eq0(plane.y, 1e-9);
		if(x0 && y0)
		{
			// The box is flat at z = -z*w. For example, a plane with z = 1 and w = -5 gives a box
			// pinned at z = 5 and infinite in x and y.
			box.add(new AABox(
					Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, -plane.z * plane.w,
					Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, -plane.z * plane.w));
			return box;
		}
		final boolean z0 = theUtil.eq0(plane.z, 1e-9);
		if(x0 && z0)
		{
			box.add(new AABox(
					Double.NEGATIVE_INFINITY, -plane.y * plane.w, Double.NEGATIVE_INFINITY,
					Double.POSITIVE_INFINITY, -plane.y * plane.w, Double.POSITIVE_INFINITY));
			return box;
		}
		if(y0 && z0)
		{
			box.add(new AABox(
					-plane.x * plane.w, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY,
					-plane.x * plane.w, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
			return box;
		}
		box.add(s_infBox);
		return box;
	}
	
	@Override
	public void getBoundary(final List<ICurve> crv)
	{
		// does nothing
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
	public IFace optimize(final IPointOptimizer optimizer)
	{
		return this;
	}

	@Override
	public IFace transform(final TransformInfo info, final int flags)
	{
		if(info.isIdentity())
			return this;
		return new PlanarSurface(plane.transformBy(info.getMatrix()));
	}

	@Override
	public Pair<Mesh, Boolean> triangulate(final double tol, final boolean wantBoundingTri)
	{
		// Produces an empty mesh because an infinite plane has no finite triangles, and the
		// wantBoundingTri flag is passed back unchanged.
		return new Pair<>(new Mesh(new Point3d[0], new int[0], (byte) 2), wantBoundingTri);
	}

	@Override
	public void pickBox(final Object parentID, final IElemSource<Boolean> elem, final IIsectFilter ft, final ConvexHull hull, final IBoxCollector ixIDs) throws CancelObjectPicking
	{
		if(ft.acceptGeomType(parentID, GeomType.FACE))
		{
		}
	}

	@Override
	public void pickPoints(final IIsectCollector collector, final IIsectFilter ft, final Object parentID, final IElemSource<Boolean> elementFilter,
			final Point3d rayPt, final Vector3d ray, final double maxDist, final ITest<AABox> cancel)
	{
		if(ft.acceptGeomType(parentID, GeomType.FACE))
		{
			// A point is returned only for a hit within maxDist along the ray, at tolerance 1e-6;
			// null means there is no hit to report.
			final Point3d ixPt = Inter3D.rayPlaneIntersection(rayPt, ray, maxDist, plane, 1e-6);
			if(ixPt != null)
			{
				// The geometry node and normal are passed as suppliers, so they are only evaluated
				// if the collector invokes them.
				collector.addFace(
						/*object*/ parentID,
						/*pos*/ ixPt,
						/*index*/ 0,
						/*geomNode*/ () -> this,
						/*normal*/ plane::getNormal,
						/*data*/ NO_ELEMENTS);
			}
		}
	}

	@Override
	public Point3d project(final Point3d pt)
	{
		return plane.projectOntoPlane(pt);
	}

	@Override
	public PointClassify classify(final Point3d pt, final double tol)
	{
		return PointClassify.INSIDE;
	}
}
