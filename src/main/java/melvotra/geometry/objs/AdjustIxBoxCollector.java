/*
 * Passes box-pick hits on through ProxyBoxCollector after remapping each primitive index with a
 * supplied operator.
 */
package melvotra.geometry.objs;

import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

public class AdjustIxBoxCollector extends ProxyBoxCollector {
	private final IntUnaryOperator d_adjustPrimIx;

	public AdjustIxBoxCollector(IBoxCollector base, IntUnaryOperator adjustPrimIx) {
		super(base);
		this.d_adjustPrimIx = adjustPrimIx;
	}
	
	@Override
	public void addFace(Object obj, int primIx, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimElements elements)
			throws CancelObjectPicking {
		// Face indices are always passed through the operator, with no special value excluded.
		super.addFace(obj, d_adjustPrimIx.applyAsInt(primIx), pointAndNormal, elements);
	}
	
	@Override
	public void addNonFace(Object obj, int primIx, IPrimElements elements) throws CancelObjectPicking {
		// -1 stands for no primitive and passes through unmapped, so the operator only ever sees
		// real indices.
		super.addNonFace(obj, primIx == -1 ? -1 : d_adjustPrimIx.applyAsInt(primIx), elements);
	}
	
}
