/*
 * Open polyline stored as an array of at least two vertices, where segment i joins verts[i] and
 * verts[i+1]. Bounds, projection and picking walk these segments, and segment output lists index
 * pairs over the same vertex array. Transforms and optimization produce a new PolyLine only when
 * the vertices change.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

public class PolyLine extends ACurve implements IManipulatable, ILinearCurve
{
	private static final long serialVersionUID = 1L;
	
	public final Point3d[] verts;
	
	public PolyLine(Point3d... verts)
	{
		this.verts = verts;
		// The two-vertex minimum is only enforced when assertions are enabled.
		assert verts.length > 1;
	}
	
	@Override
	public AABox getBoundingBox(AABox box)
	{
		box.add(verts);
		return box;
	}
	
	@Override
	public PolyLine reverse()
	{
		return new PolyLine(GeomUtil.reverse(verts, Point3d.class));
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
	public int getNumVerts()
	{
		return verts.length;
	}
	
	@Override
	public Point3d getVert(int ix)
	{
		return verts[ix];
	}
	
	@Override
	public ILinearCurve optimize(IPointOptimizer optimizer)
	{
		// A NullOptimizer skips the per-vertex lookup entirely.
		if(optimizer instanceof NullOptimizer)
			return this;
		boolean chg = false;
		Point3d[] opt = new Point3d[verts.length];
		for(int i = 0; i < verts.length; ++i)
		{
			Point3d pt = verts[i];
			Point3d p = optimizer.getExisting(pt);
			chg |= p != pt; // NOT .equals()!
			opt[i] = p;
		}
		if(chg)
			return new PolyLine(opt);
		return this;
	}
	
	@Override
	public ILinearCurve transform(TransformInfo info, int flags)
	{
		if(info.isIdentity())
			return this;
		return new PolyLine(GeomUtil.xformVerts(verts, info.getMatrix()));
	}
	
	
	@Override
	public Mesh getSegments(double tol)
	{
		// Each segment contributes one index pair; for three vertices, ix becomes [0, 1, 1, 2].
		int[] ix = new int[(verts.length-1)*2];
		int ixN = 0, vertN = 0;
		while(vertN < verts.length - 1)
		{
			ix[ixN++] = vertN++;
			ix[ixN++] = vertN;
		}
		return new Mesh(verts, ix, (byte) 1);
	}
	
	@Override
	public void pickBox(Object parentID, IElemSource<Boolean> elem, IIsectFilter ft, ConvexHull hull, IBoxCollector ixIDs)
			throws CancelObjectPicking
	{
		// When edges are accepted, each segment touching the hull adds its own report, so one
		// polyline can be reported several times, always at index 0. Vertices are tested against
		// the hull only when edges are not accepted.
		if(ft.acceptGeomType(parentID, GeomType.EDGE))
		{
			for(int i = 0; i < verts.length-1; ++i)
				if(hull.intersectsLineSeg(verts[i], verts[i+1], 1e-6))
					ixIDs.addNonFace(parentID, 0, NO_ELEMENTS);
		}
		else if(ft.acceptGeomType(parentID, GeomType.EDGE_VERTEX))
			for(Point3d v : verts)
				if(hull.contains(v, 1e-6))
					ixIDs.addNonFace(parentID, 0, NO_ELEMENTS);
	}
	
	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter ft, Object parentID, IElemSource<Boolean> elementFilter, Point3d rayPt,
			Vector3d ray, double maxDist, ITest<AABox> cancel)
	{
		// Every vertex is reported when edge vertices are accepted, with no distance test, and
		// edge hits may follow in the same call.
		if(ft.acceptGeomType(parentID, GeomType.EDGE_VERTEX))
			for(Point3d p : verts)
				collector.addNonFace(parentID, p, GeomType.EDGE_VERTEX, /*ix*/0, NO_ELEMENTS);
		if(ft.acceptGeomType(parentID, GeomType.EDGE))
		{
			for(int i = 0; i < verts.length-1; ++i)
			{
				Point3d l = verts[i], h = verts[i+1];
				// r[1] is passed to linesegPoint as the position from l to h. With four vertices,
				// a value of exactly 1.0 is kept only for i = 2, the final segment.
				double[] r = Inter3D.rayLineSegProximityT(rayPt, ray, maxDist, l, h, 1e-6);
				// a hit on a shared end vertex is only reported by the last segment
				if(r != null)
					if(r[1] != 1.0 || i >= verts.length -2)
						collector.addNonFace(parentID, Util3D.linesegPoint(l, h, r[1]), GeomType.EDGE, /*ix*/0, NO_ELEMENTS);
			}
		}
	}
	
	@Override
	public Point3d project(Point3d pt, double res)
	{
		Point3d best = null;
		double bestDist = Double.MAX_VALUE;
		// Finds the nearest point over all segments by squared distance, and a tie keeps the
		// earlier segment.
		for(int i = 0; i < verts.length-1; ++i)
		{
			Point3d p = Inter3D.nearestPointOnLineSeg(verts[i], verts[i+1], pt);
			double d = pt.distanceSquared(p);
			if(d < bestDist)
			{
				bestDist = d;
				best = p;
			}
		}
		return best;
	}

	@Override
	public ILinearCurve newCurve(Point3d... verts)
	{
		return new PolyLine(verts);
	}
}
