/*
 * Wraps a ray-pick collector and remaps the primitive index of non-face hits through an operator
 * before forwarding them. Face hits, infinite hits and validation reach the base collector
 * unchanged.
 */
package melvotra.geometry.objs;

import java.util.concurrent.CancellationException;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.GeomType;

public class AdjustIxIsectCollector implements IIsectCollector {
	
	public final IIsectCollector base;
	private final IntUnaryOperator d_adjustPrimIx;
	
	/**
	 * Package-private, so only code in this package can build one.
	 */
	AdjustIxIsectCollector(IIsectCollector base, IntUnaryOperator adjustPrimIx) {
		this.base = base;
		d_adjustPrimIx = adjustPrimIx;
	}

	@Override
	public void addNonFace(Object obj, Point3d pt, GeomType type, int primIx, IPrimElements elements) {
		// -1 means no primitive. It is never handed to the operator, so the operator only sees real
		// indices.
		base.addNonFace(obj, pt, type, primIx == -1 ? -1 : d_adjustPrimIx.applyAsInt(primIx), elements);
	}

	@Override
	public void addFace(Object obj, Point3d pt, int primIx, Supplier<IFace> f, Supplier<Vector3d> normal,
			IPrimElements elements) {
		// Unlike AdjustIxBoxCollector.addFace, the face index here is forwarded as given, without
		// remapping.
		base.addFace(obj, pt, primIx, f, normal, elements);
	}

	@Override
	public void addInfinite(Object obj, Point3d pt, GeomType type, IPrimitive prim) {
		base.addInfinite(obj, pt, type, prim);
	}
	
	@Override
	public void validate() throws CancellationException {
		// Any CancellationException from the base collector propagates to the caller unchanged.
		base.validate();
	}
	
}
