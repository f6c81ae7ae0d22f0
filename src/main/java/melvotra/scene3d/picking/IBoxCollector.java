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
	void addNonFace(Object pickObject, int distFlg, IPrimElements features) throws CancelObjectPicking;
	void addFace(Object pickObject, int distFlg, Supplier<Pair<Point3d,Vector3d>> getFace, IPrimElements features, IPrimProps props) throws CancelObjectPicking;
}
