/*
 * Turns a pointer drag into an extrusion. begin records the current geometry, the start point and
 * a unit copy of the extrusion direction. Each modify projects the pointer's offset from the start
 * onto that direction and asks the subclass to extrude the recorded geometry by that signed
 * length, so steps replace rather than pile up. end drops the drag state. d_geom carries over
 * between drags, and equals and hashCode compare it by identity.
 */
package melvotra.geometry.manip;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.util.Pair;

/**
 * Extrudes a geometry along a direction: the drag is constrained to the line through the start
 * point along {@link #getExtrudeDir(Object)}, and each step hands the signed distance along it to
 * {@link #extrude(Object, Vector3d, double)}, always from the geometry as it was at begin.
 */
public abstract class AExtrudeHandle<T> implements IHandle
{
	/**
	 * The current geometry. Each modify replaces it and end keeps it, so the next drag starts from
	 * the last result.
	 */
	private T d_geom;
	/**
	 * Drag state set by begin and cleared by end. Before begin t_dir is null, so modify returns
	 * d_geom unchanged.
	 */
	private T t_orig;
	private Point3d t_start;
	private Vector3d t_dir;

	protected AExtrudeHandle(T geom)
	{
		d_geom = geom;
	}

	/** The geometry as last modified (the original until a drag changes it). */
	protected T getManipGeom()
	{
		return d_geom;
	}

	/**
	 * May return null; then getConstraint offers no constraint and modify leaves the geometry as
	 * it is.
	 */
	protected abstract Vector3d getExtrudeDir(T geom);

	protected abstract T extrude(T geom, Vector3d dir, double extrudeDist) throws ManipException;

	/**
	 * Handles are regenerated from each edited geometry; one of the same class on the very same
	 * geometry object stands for this handle.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o == this || (o != null && o.getClass() == getClass() && ((AExtrudeHandle<?>) o).d_geom == d_geom);
	}

	@Override
	public int hashCode()
	{
		// Uses identityHashCode to match equals, which compares d_geom by reference and not
		// through its own equals.
		return getClass().hashCode() * 31 + System.identityHashCode(d_geom);
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter()
	{
		return null;
	}

	@Override
	public ISnapConstraint getConstraint(Point3d from)
	{
		Vector3d dir = getExtrudeDir(d_geom);
		// Copies from and dir, so later changes to either object do not move the constraint line.
		return dir == null ? null : new LineConstraint(new Point3d(from), new Vector3d(dir));
	}

	@Override
	public void begin(Point3d from, ISnapConstraint constraint)
	{
		t_orig = d_geom;
		t_start = new Point3d(from);
		t_dir = getExtrudeDir(d_geom);
		if (t_dir != null) {
			// Copied before normalizing so the vector getExtrudeDir returned is not changed; as a
			// unit vector, the dot product in modify gives a distance in world units.
			t_dir = new Vector3d(t_dir);
			t_dir.normalize();
		}
	}

	@Override
	public Object modify(Point3d to) throws ManipException
	{
		if (t_dir == null)
			return d_geom;
		Vector3d v = new Vector3d();
		v.sub(to, t_start);
		// Example: start (0,0,0), pointer at (1,2,0), direction (0,3,0) normalized to (0,1,0): the
		// distance is 2. A fresh copy of t_dir is passed, so extrude cannot alter the stored
		// direction.
		d_geom = extrude(t_orig, new Vector3d(t_dir), v.dot(t_dir));
		return d_geom;
	}

	@Override
	public Object end()
	{
		// Clears only the drag state; d_geom stays as the last modified geometry and is returned.
		t_orig = null;
		t_start = null;
		t_dir = null;
		return d_geom;
	}
}
