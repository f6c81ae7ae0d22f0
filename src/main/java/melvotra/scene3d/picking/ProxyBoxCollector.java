/*
 * IBoxCollector that forwards each call unchanged to base, including any CancelObjectPicking it
 * throws; overriding one method in a subclass alters just that callback while the other passes
 * through.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

public class ProxyBoxCollector implements IBoxCollector
{
	public final IBoxCollector base;
	public ProxyBoxCollector(IBoxCollector base) {
		this.base = base;
	}
	public void addNonFace(Object pickObject,int primIx, IPrimElements elements) throws CancelObjectPicking{
		base.addNonFace(pickObject, primIx, elements);
	}
	public void addFace(Object pickObject,int primIx, Supplier<Pair<Point3d,Vector3d>> pointAndNormal, IPrimElements elements, IPrimProps props) throws CancelObjectPicking{
		base.addFace(pickObject, primIx, pointAndNormal, elements, props);
	}
}
