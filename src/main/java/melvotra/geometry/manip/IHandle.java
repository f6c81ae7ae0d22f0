/*
 * Declares what the editor drives for one handle: it reads the geometry to show, the pick filter
 * and a drag constraint, then calls begin, any number of modify steps and end.
 */
package melvotra.geometry.manip;

import javax.vecmath.Point3d;

import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * One manipulation handle: begin, any number of modify steps, then end. modify and end return
 * the edited geometry.
 */
public interface IHandle
{
	/** The handle's own geometry, as displayed and picked. */
	IGeomNode getGeom();

	/** Snap mode and filter to use while dragging, or null for the defaults. */
	Pair<SnapMode, IIsectFilter> getPickFilter();

	/** Constraint for dragging from the given point, or null for none. */
	ISnapConstraint getConstraint(Point3d from);

	/**
	 * from is the drag start point; constraint is the one in force for the drag, possibly null.
	 */
	void begin(Point3d from, ISnapConstraint constraint);

	/**
	 * Throws ManipException when the step can not be applied to the geometry.
	 */
	Object modify(Point3d to) throws ManipException;

	Object end();
}
