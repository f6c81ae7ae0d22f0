/*
 * Callback for ray picks, with one method per kind of hit: non-face hits with their type, face
 * hits with the face and normal supplied on demand, and infinite primitives with the primitive
 * itself.
 */
package melvotra.geometry.objs;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.scene3d.picking.GeomType;

/**
 * Receives the hits of a ray pick over geometry. primIx is the primitive's index in the picked
 * geometry, -1 when none applies.
 */
public interface IIsectCollector
{
	void addNonFace(Object owner, Point3d pt, GeomType type, int primIx, IPrimElements elements);

	void addFace(Object owner, Point3d pt, int primIx, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements);

	/**
	 * Infinite primitives come with no primIx or elements, only the primitive.
	 */
	void addInfinite(Object owner, Point3d pt, GeomType type, IPrimitive prim);

	/** Called between candidates; throws to cancel the pick. */
	void validate();
}
