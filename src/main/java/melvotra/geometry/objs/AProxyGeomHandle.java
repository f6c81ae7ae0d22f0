/*
 * Adapts a handle of wrapped geometry so that edits return a proxy rather than bare geometry.
 * Queries and begin go straight to the base handle, while modify and end rewrap whatever the base
 * handle yields.
 */
package melvotra.geometry.objs;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

class AProxyGeomHandle implements IHandle {

	public final IHandle baseHandle;
	/**
	 * Reassigned by modify and end, so each later replacement builds on the most recent proxy
	 * rather than the original one.
	 */
	public AProxyGeom tg;

	public AProxyGeomHandle(AProxyGeom tg, IHandle baseHandle) {
		this.tg = tg;
		this.baseHandle = baseHandle;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality looks only at the base handle, not at the proxy, so two wrappers of the same
		// base handle compare equal.
		return (obj == this)
				|| (obj instanceof AProxyGeomHandle)
				&& ((AProxyGeomHandle) obj).baseHandle.equals(baseHandle)
				;
	}

	@Override
	public IGeomNode getGeom() {
		return baseHandle.getGeom();
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter() {
		return baseHandle.getPickFilter();
	}

	@Override
	public ISnapConstraint getConstraint(Point3d from) {
		return baseHandle.getConstraint(from);
	}

	@Override
	public void begin(Point3d pt, ISnapConstraint constraints) {
		baseHandle.begin(pt, constraints);
	}

	@Override
	public Object modify(Point3d pt) throws ManipException {
		tg = replace(baseHandle.modify(pt));
		return tg;
	}

	@Override
	public Object end() {
		tg = replace(baseHandle.end());
		return tg;
	}

	/**
	 * A result that is not an IGeom leaves the current proxy unchanged. A geometry result is
	 * wrapped by the current proxy's replace.
	 */
	private AProxyGeom replace(Object replacement) {
		AProxyGeom r = tg;
		if (replacement instanceof IGeom) {
			r = tg.replace((IGeom) replacement);
		}
		return r;
	}
	
}
