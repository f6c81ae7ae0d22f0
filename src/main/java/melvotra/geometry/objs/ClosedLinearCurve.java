/*
 * Marks a linear curve as closed by wrapping one whose first and last vertices coincide. Vertex
 * access, geometry queries and picking go to the wrapped curve, while isClosed is fixed at true.
 * Operations that produce a new curve rewrap the result, returning this when the wrapped curve
 * comes back unchanged. Manipulation handles come from the wrapped curve's handles minus the last
 * one, wrapped so that edits keep the curve closed.
 */
package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;

public class ClosedLinearCurve extends ACurve implements IManipulatable, ILinearCurve {

	public static final long serialVersionUID = 4032153402700153011L;
	public static final long serialVersionUID_old = 8783959934722819851L;
	
	public final ILinearCurve base;
	
	public ClosedLinearCurve(final ILinearCurve base) {
		// Preconditions are checked only with assertions enabled: at least three vertices, with
		// the first equal to the last within 1e-9. For example, a triangle is stored as four
		// vertices, with the first repeated at the end.
		assert base.getNumVerts() >= 3;
		assert base.getVert(0).epsilonEquals(base.getVert(base.getNumVerts() - 1), 1.0e-9);
		this.base = base;
	}

	@Override
	public ILinearCurve transform(TransformInfo xform, int xopts) {
		final ILinearCurve b = base.transform(xform, xopts);
		// Comparing by identity lets a transform that leaves the base untouched return this same
		// instance.
		return (b == base) ? this : new ClosedLinearCurve(b);
	}

	@Override
	public ClosedLinearCurve reverse() {
		// Reversing the base keeps first and last equal, so the closure precondition still holds.
		return new ClosedLinearCurve(base.reverse());
	}

	@Override
	public ILinearCurve optimize(IPointOptimizer optimizer) {
		final ILinearCurve b = base.optimize(optimizer);
		return (b == base) ? this : new ClosedLinearCurve(b);
	}

	@Override
	public Mesh getSegments(double angularError) {
		return base.getSegments(angularError);
	}

	@Override
	public Point3d project(Point3d sourcePt, double maxDistance) {
		return base.project(sourcePt, maxDistance);
	}

	@Override
	public AABox getBoundingBox(AABox box) {
		return base.getBoundingBox(box);
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public IDOF getDOF() {
		return base.getDOF();
	}

	@Override
	public IDOF getRetainingDOF() {
		return base.getRetainingDOF();
	}
	
	@Override
	public void pickPoints(IIsectCollector results, IIsectFilter pickChk, Object obj, IElemSource<Boolean> isFlip,
			Point3d ray, Vector3d rayDir, double rayLen, ITest<AABox> boxTest) {
		base.pickPoints(results, pickChk, obj, isFlip, ray, rayDir, rayLen, boxTest);
	}

	@Override
	public void pickBox(Object obj, IElemSource<Boolean> isFlip, IIsectFilter pickChk, ConvexHull hull,
			IBoxCollector hits) throws CancelObjectPicking {
		base.pickBox(obj, isFlip, pickChk, hull, hits);
	}
	
	@Override
	public int getNumVerts() {
		return base.getNumVerts();
	}

	@Override
	public Point3d getVert(int vertIndex) {
		return base.getVert(vertIndex);
	}

	@Override
	public ILinearCurve newCurve(Point3d... vertices) {
		// The given vertices must already repeat the first vertex at the end, since the result is
		// wrapped directly and the constructor asserts closure.
		return new ClosedLinearCurve(base.newCurve(vertices));
	}

	@Override
	public void generateManipHandles(Consumer<? super IHandle> handles) {
		if (!(base instanceof IManipulatable)) {
			return;
		}
		// Handles are collected into a list first, so their count is known before the last one is
		// skipped.
		final List<IHandle> h = new ArrayList<>();
		base.generateManipHandles(h::add);
		// Only the first handle is flagged, so moving it also moves the closing vertex.
		for (int i = 0; i < h.size() - 1; ++i) {
			// don't generate handle on the last vertex, let the firstVertex handle that
			handles.accept(new ClosedLinearCurveHandle(base, h.get(i), i == 0));
		}
	}
	
}
