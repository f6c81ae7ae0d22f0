/*
 * Callback that box picking feeds with one call per primitive found, split into non-faces and
 * faces.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.util.Pair;

/**
 * Receives the primitives found inside a box pick, with the display props of faces.
 */
public interface IBoxCollector
{
	void addNonFace(Object pickObject, int primIx, IPrimElements elements) throws CancelObjectPicking;
	/**
	 * The point and normal come through a Supplier and are fetched only if the collector asks for
	 * them.
	 */
	void addFace(Object pickObject, int primIx, Supplier<Pair<Point3d,Vector3d>> pointAndNormal, IPrimElements elements, IPrimProps props) throws CancelObjectPicking;
}
