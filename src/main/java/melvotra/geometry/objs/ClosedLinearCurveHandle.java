/*
 * Wraps one handle of a closed curve's underlying open curve and turns each edit result back into
 * a ClosedLinearCurve. Queries and begin pass straight to the base handle. The handle flagged as
 * first also copies the new first vertex onto the last one, so the curve stays closed.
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

class ClosedLinearCurveHandle implements IHandle {

	private final ILinearCurve d_baseCurve;
	private final IHandle d_base;
	/**
	 * True only for the handle of vertex 0, because the closing vertex gets no handle of its own.
	 */
	private final boolean d_first;
	
	public ClosedLinearCurveHandle(ILinearCurve baseCurve, IHandle base, boolean first) {
		d_baseCurve = baseCurve;
		d_base = base;
		d_first = first;
	}

	@Override
	public boolean equals(Object obj) {
		// The first flag takes part in equality, so the same base handle with different flags
		// gives unequal wrappers.
		return (obj == this)
				|| (obj instanceof ClosedLinearCurveHandle)
				&& ((ClosedLinearCurveHandle) obj).d_base.equals(d_base)
				&& ((ClosedLinearCurveHandle) obj).d_first == d_first
				;
	}

	@Override
	public IGeomNode getGeom() {
		return d_base.getGeom();
	}

	@Override
	public Pair<SnapMode, IIsectFilter> getPickFilter() {
		return d_base.getPickFilter();
	}

	@Override
	public ISnapConstraint getConstraint(Point3d from) {
		return d_base.getConstraint(from);
	}

	@Override
	public void begin(Point3d pt, ISnapConstraint constraints) {
		d_base.begin(pt, constraints);
	}

	@Override
	public Object modify(Point3d pt) throws ManipException {
		return modify(d_base.modify(pt));
	}

	@Override
	public Object end() {
		return modify(d_base.end());
	}
	
	private Object modify(Object g) {
		// Any result that is not a linear curve is reported to the caller as null.
		if (!(g instanceof ILinearCurve)) {
			return null;
		}
		if (!d_first) {
			return new ClosedLinearCurve((ILinearCurve) g);
		}
		
		// first point is moving, make sure it gets put at the last point too
		final Point3d[] vs = new Point3d[((ILinearCurve) g).getNumVerts()];
		// Copies every vertex but the last, which is then overwritten with the moved first vertex.
		// For example, A,B,C,A with A moved to A' becomes A',B,C,A'.
		for (int i = 0; i < ((ILinearCurve) g).getNumVerts() - 1; ++i) {
			vs[i] = ((ILinearCurve) g).getVert(i);
		}
		vs[vs.length - 1] = vs[0];
		
		// The closed result is built through the original base curve's newCurve, not through the
		// edited curve g.
		return new ClosedLinearCurve(d_baseCurve.newCurve(vs));
	}

}
