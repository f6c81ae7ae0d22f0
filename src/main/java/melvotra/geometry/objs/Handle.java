/*
 * Drags one corner of a box, where the corner is named by three face names, one min or max per
 * axis. begin must run before modify, because it creates the working SettableBox. Each modify
 * writes the three coordinates into that box, clamped against the opposite faces, and keeps the
 * resulting box, which end returns.
 */
package melvotra.geometry.objs;

import java.util.Arrays;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

class Handle implements IHandle
{
	private SettableBox t_box;
	private AABoxGeom d_geom;
	private final int[] d_coords;

	public Handle(AABoxGeom init, int xCoord, int yCoord, int zCoord)
	{
		d_geom = init;
		d_coords = new int[] { xCoord, yCoord, zCoord };
	}

	@Override

	public boolean equals(Object o)
	{
		// Equality compares only the corner's face names, not the box.
		return (o == this) || (o instanceof Handle && Arrays.equals(((Handle)o).d_coords, d_coords));
	}

	@Override
	public IGeomNode getGeom()
	{
		// Reads the corner from the current box, which after a modify is the edited one.
		SettableBox box = new SettableBox(d_geom);
		Point3d pt = new Point3d(box.get(d_coords[0]), box.get(d_coords[1]), box.get(d_coords[2]));
		return GeomNodeUtil.newNode(new Point(pt));
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter()
	{
		return null;
	}

	@Override
	public ISnapConstraint getConstraint(Point3d lastPick)
	{
		return null;
	}

	@Override
	public void begin(Point3d lastPick, ISnapConstraint constraint)
	{
		t_box = new SettableBox(d_geom);
	}

	@Override
	public Object modify(Point3d curLoc)
	{
		t_box.set(d_coords[0], curLoc.x);
		t_box.set(d_coords[1], curLoc.y);
		t_box.set(d_coords[2], curLoc.z);
		d_geom = t_box.toBox();
		return d_geom;
	}

	@Override
	public Object end()
	{
		return d_geom;
	}
}
