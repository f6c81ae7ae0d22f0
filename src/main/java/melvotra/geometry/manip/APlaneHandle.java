/*
 * Converts a drag into an offset of the geometry along its plane normal. begin snapshots the
 * geometry, the start point and a unit copy of the normal. Each modify projects the pointer's
 * offset from the start onto that normal and has the subclass move the snapshot by that signed
 * amount. end clears the snapshot. A null normal turns off both the constraint and any movement.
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
 * Moves a geometry along its plane normal: the drag is constrained to the normal line through
 * the start point, and each step hands the signed distance moved along the normal to
 * {@link #modify(Object, double)}, always from the geometry as it was at begin.
 */
public abstract class APlaneHandle<T> implements IHandle
{
	/**
	 * The current geometry, replaced on each step and kept after end, so a later drag continues
	 * from it.
	 */
	private T d_geom;
	/**
	 * Valid only between begin and end; a null t_normal makes modify return d_geom untouched.
	 */
	private T t_orig;
	private Point3d t_start;
	private Vector3d t_normal;

	protected APlaneHandle(T geom)
	{
		d_geom = geom;
	}

	/** The geometry as last modified (the original until a drag changes it). */
	protected T getManipGeom()
	{
		return d_geom;
	}

	/**
	 * Null means the geometry has no usable plane.
	 */
	protected abstract Vector3d getPlaneNormal(T geom);

	/**
	 * diff is measured along the unit normal, so it is a world distance; negative moves against
	 * the normal.
	 */
	protected abstract T modify(T geom, double diff) throws ManipException;

	/**
	 * Handles are regenerated from each edited geometry; one of the same class on the very same
	 * geometry object stands for this handle.
	 */
	@Override
	public boolean equals(Object o)
	{
		return o == this || (o != null && o.getClass() == getClass() && ((APlaneHandle<?>) o).d_geom == d_geom);
	}

	@Override
	public int hashCode()
	{
		// Identity hash of d_geom, consistent with the reference comparison in equals.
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
		Vector3d n = getPlaneNormal(d_geom);
		// Point and normal are copied so the constraint holds its own line.
		return n == null ? null : new LineConstraint(new Point3d(from), new Vector3d(n));
	}

	@Override
	public void begin(Point3d from, ISnapConstraint constraint)
	{
		t_orig = d_geom;
		t_start = new Point3d(from);
		t_normal = getPlaneNormal(d_geom);
		if (t_normal != null) {
			// Copying keeps the subclass's vector unchanged; normalizing makes the dot product in
			// modify a length.
			t_normal = new Vector3d(t_normal);
			t_normal.normalize();
		}
	}

	@Override
	public Object modify(Point3d to) throws ManipException
	{
		if (t_normal == null)
			return d_geom;
		Vector3d v = new Vector3d();
		v.sub(to, t_start);
		// Example: normal (0,0,2) becomes (0,0,1); pointer moved from (5,5,1) to (5,6,4) gives
		// diff 3, and a sideways move gives 0.
		d_geom = modify(t_orig, v.dot(t_normal));
		return d_geom;
	}

	@Override
	public Object end()
	{
		// Drops the snapshot but keeps d_geom, which end returns.
		t_orig = null;
		t_start = null;
		t_normal = null;
		return d_geom;
	}
}
