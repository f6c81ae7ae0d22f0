/*
 * IIsectCollector that forwards each of its four calls unchanged to base, so overriding one in a
 * subclass alters just that callback while the rest pass through.
 */
package melvotra.scene3d.picking;

import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;

public class ProxyIsectCollector implements IIsectCollector
{
	public final IIsectCollector base;
	public ProxyIsectCollector(IIsectCollector base) {
		this.base = base;
	}
	public void addNonFace(Object pickObject, Point3d cp, GeomType gt, int primIx, IPrimElements elements){
		base.addNonFace(pickObject, cp, gt, primIx, elements);
	}
	public void addFace(Object pickObject, Point3d cp, int primIx, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements, IPrimProps props){
		base.addFace(pickObject, cp, primIx, face, normal, elements, props);
	}
	public void addInfinite(Object pickObject, Point3d cp, GeomType gt, IPrimitive obj) {
		base.addInfinite(pickObject, cp, gt, obj);
	}
	/**
	 * validate is forwarded too, so a CancellationException raised by base still reaches the
	 * caller.
	 */
	public void validate() throws CancellationException {
		base.validate();
	}
}
