/*
 * Callback for box picks. Non-face hits carry only their elements; face hits also carry a point
 * and normal that are computed only when the collector asks for them. Either method may throw
 * CancelObjectPicking to stop the pick.
 */
package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.util.Pair;

/**
 * Receives the primitives a box (convex volume) pick finds. Face hits give a point of the face
 * and its normal on demand.
 */
public interface IBoxCollector
{
	void addNonFace(Object owner, int primIx, IPrimElements elements) throws CancelObjectPicking;

	void addFace(Object owner, int primIx, Supplier<Pair<Point3d, Vector3d>> pointAndNormal, IPrimElements elements) throws CancelObjectPicking;
}
