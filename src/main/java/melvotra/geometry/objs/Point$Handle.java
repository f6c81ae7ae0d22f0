/*
 * Drag handle for a single Point. Each modify swaps in a new Point at the dragged location, and
 * end returns the most recent one.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

public class Point$Handle implements IHandle
{
	private Point geom;
	
	public Point$Handle(Point p)
	{
		geom = p;
	}
	
	@Override
	public boolean equals(Object other)
	{
		// Any two handles of this class compare equal, whatever point they hold.
		if(other == this)
			return true;
		return other != null && other.getClass().equals(getClass());
	}
	
	@Override
	public IGeomNode getGeom()
	{
		return GeomNodeUtil.newNode(geom);
	}
	
	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter()
	{
		return null;
	}
	
	@Override
	public ISnapConstraint getConstraint(Point3d pt)
	{
		return null;
	}
	
	@Override
	public void begin(Point3d pt, ISnapConstraint constraint)
	{
	}
	
	@Override
	public Object modify(Point3d pt)
	{
		// geom is reassigned on every step rather than edited in place.
		geom = geom.newPoint(pt);
		return geom;
	}
	
	@Override
	public Object end()
	{
		return geom;
	}
}
