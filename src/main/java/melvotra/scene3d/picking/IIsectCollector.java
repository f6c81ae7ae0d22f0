/*
 * Callback that ray picking feeds with each hit point and its kind, plus validate for polling
 * cancellation.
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

/**
 * Receives the ray hits of a pick, with the display props of face hits.
 */
public interface IIsectCollector
{
	void addNonFace(Object pickObject, Point3d cp, GeomType gt, int primIx, IPrimElements elements);
	/**
	 * The face and the normal come through Suppliers, so a collector that ignores them never asks
	 * for them.
	 */
	void addFace(Object pickObject, Point3d cp, int primIx, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements, IPrimProps props);
	/**
	 * For hits on unbounded primitives, which come as the primitive itself rather than as an index
	 * into elements.
	 */
	void addInfinite(Object pickObject, Point3d cp, GeomType gt, IPrimitive obj);
	/** Throws when the pick is cancelled. */
	void validate() throws CancellationException;
}
