/*
 * Composite curve built from an ordered array of sub-curves; most operations map over the children
 * and combine their results. Bounding boxes accumulate into one box, segments merge into one mesh,
 * and transforms and optimization rebuild the array. Projection keeps the nearest child result.
 * Picking wraps the collectors so that every sub-curve hit is reported at index 0, and handles
 * from manipulatable children are wrapped together with their child index.
 */
package melvotra.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

public class PolyCurve extends ACurve implements IManipulatable, ICurve
{
	private static final long serialVersionUID = 1L;
	
	public final ICurve[] curves;
	
	public PolyCurve(ICurve...curves)
	{
		this.curves = curves;
	}
	
	@Override
	public AABox getBoundingBox(AABox box)
	{
		// Each child grows the same box, so the result is the union of all child bounds.
		for(ICurve crv : curves)
			crv.getBoundingBox(box);
		return box;
	}
	
	@Override
	public PolyCurve reverse()
	{
		// Reversal flips both order and direction, so curves [A, B, C] become [C reversed, B
		// reversed, A reversed].
		ICurve[] rev = new ICurve[curves.length];
		final int end = curves.length-1;
		for(int i = 0; i < curves.length; ++i)
			rev[i] = curves[end - i].reverse();
		return new PolyCurve(rev);
	}
	
	@Override
	public ICurve optimize(IPointOptimizer optimizer)
	{
		boolean chg = false;
		ICurve[] opt = new ICurve[curves.length];
		for(int i = 0; i < curves.length; ++i)
		{
			ICurve crv = curves[i], optC = crv.optimize(optimizer);
			chg |= crv != optC; // NOT .equals()!
			opt[i] = optC;
		}
		// Returns this when every child came back as the same instance.
		if(chg)
			return new PolyCurve(opt);
		return this;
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
	public PolyCurve transform(TransformInfo info, int flags)
	{
		if(info.isIdentity())
			return this;
		ICurve[] xCrv = new ICurve[curves.length];
		for(int i = 0; i < curves.length; ++i)
			xCrv[i] = curves[i].transform(info, flags);
		return new PolyCurve(xCrv);
	}
	
	@Override
	public Mesh getSegments(double tol)
	{
		Mesh[] segs = new Mesh[curves.length];
		for(int i = 0; i < curves.length; ++i)
			segs[i] = curves[i].getSegments(tol);
		return Mesh.merge(segs);
	}
	
	@Override
	public void pickBox(Object parentID, IElemSource<Boolean> elem, IIsectFilter ft, ConvexHull hull, IBoxCollector ixIDs)
			throws CancelObjectPicking
	{
		if(ft.acceptGeomType(parentID, GeomType.EDGE))
		{
			// All sub-curve hits are reported with index 0
			IBoxCollector collector = new AdjustIxBoxCollector(ixIDs, i -> 0);
			// Children receive Elements.ALL_CREASE instead of elem, and they still apply their own
			// geometry-type checks.
			for(ICurve c : curves)
				c.pickBox(parentID, Elements.ALL_CREASE, ft, hull, collector);
		}
	}
	
	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter ft, Object parentID, IElemSource<Boolean> elementFilter, Point3d rayPt,
			Vector3d ray, double maxDist, ITest<AABox> cancel)
	{
		// Unlike pickBox, no geometry type is checked at this level; each child applies the filter
		// itself.
		AdjustIxIsectCollector wrap = new AdjustIxIsectCollector(collector, i->0); // all sub-curve hits are reported with index 0
		for(ICurve c : curves)
		{
			collector.validate();
			c.pickPoints(wrap, ft, parentID, Elements.ALL_CREASE, rayPt, ray, maxDist, cancel);
		}
	}
	
	@Override
	public Point3d project(Point3d pt, double res)
	{
		Point3d best = null;
		double bestDist = Double.MAX_VALUE;
		// Keeps the first child that reaches the smallest squared distance. With no children the
		// result is null.
		for(ICurve c : curves)
		{
			Point3d p = c.project(pt, res);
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
	public void generateManipHandles(Consumer<? super IHandle> handleConsumer)
	{
		for(int i = 0; i < curves.length; ++i)
		{
			ICurve crv = curves[i];
			// Children that are not manipulatable contribute no handles.
			if(crv instanceof IManipulatable)
			{
				// The loop index is copied to a final local so that the lambda can capture it.
				final int curveIx = i;
				((IManipulatable)crv).generateManipHandles((subHdl) -> handleConsumer.accept(new PolyCurve$Handle(this, curveIx, subHdl)));
			}
		}
	}
}
