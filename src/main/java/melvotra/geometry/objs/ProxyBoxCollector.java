/*
 * Forwards both box-pick callbacks, with their arguments and any CancelObjectPicking, unchanged to
 * the wrapped base collector. base is public and final, so it is fixed at construction and
 * readable by callers.
 */
package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

public class ProxyBoxCollector implements IBoxCollector
{
	public final IBoxCollector base;

	public ProxyBoxCollector(IBoxCollector base)
	{
		this.base = base;
	}

	@Override
	public void addNonFace(Object src, int primIx, IPrimElements elements) throws CancelObjectPicking
	{
		base.addNonFace(src, primIx, elements);
	}

	@Override
	public void addFace(Object src, int primIx, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimElements elements) throws CancelObjectPicking
	{
		base.addFace(src, primIx, pointAndNormal, elements);
	}
}
