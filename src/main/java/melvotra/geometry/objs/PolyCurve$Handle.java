/*
 * Adapts the handle of one sub-curve into a handle for the whole PolyCurve. Queries pass straight
 * through to the sub-handle. begin copies the curve array into t_curves, and each modify or end
 * result that is an ICurve is written into that copy at d_curveIx and wrapped in a new PolyCurve.
 * begin must run before modify or end.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

class PolyCurve$Handle implements IHandle
{
	private PolyCurve d_geom;
	private final int d_curveIx;
	private final IHandle d_curveHandle;
	
	private ICurve[] t_curves; // temp data used for create object with cummulative mods
	
	public PolyCurve$Handle(PolyCurve pcrv, int curveIx, IHandle hdl)
	{
		d_geom = pcrv;
		d_curveIx = curveIx;
		d_curveHandle = hdl;
	}
	
	@Override
	public boolean equals(Object other)
	{
		return other == this
				|| (  other instanceof PolyCurve$Handle
					&& ((PolyCurve$Handle)other).d_curveIx == d_curveIx
					&& ((PolyCurve$Handle)other).d_curveHandle.equals(d_curveHandle)
					);
	}
	
	@Override
	public IGeomNode getGeom()
	{
		return d_curveHandle.getGeom();
	}
	
	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter()
	{
		return d_curveHandle.getPickFilter();
	}
	
	@Override
	public ISnapConstraint getConstraint(Point3d pt)
	{
		return d_curveHandle.getConstraint(pt);
	}
	
	@Override
	public void begin(Point3d pt, ISnapConstraint constraint)
	{
		// Copying keeps the writes to t_curves out of the original PolyCurve's array.
		t_curves = Arrays.copyOf(d_geom.curves, d_geom.curves.length);
		d_curveHandle.begin(pt, constraint);
	}
	
	private PolyCurve replace(final Object sub)
	{
		PolyCurve pc = d_geom;
		// A result that is not a curve leaves the current PolyCurve in place.
		if(sub instanceof ICurve)
		{
			t_curves[d_curveIx] = (ICurve)sub;
			pc = new PolyCurve(t_curves);
		}
		return pc;
	}
	
	@Override
	public Object modify(Point3d pt) throws ManipException
	{
		d_geom = replace(d_curveHandle.modify(pt));
		return d_geom;
	}
	
	@Override
	public Object end()
	{
		d_geom = replace(d_curveHandle.end());
		// Clearing the copy ends the drag, so another begin is needed before any further modify
		// call.
		t_curves = null;
		return d_geom;
	}
}
