/*
 * Adds plane access to faces.
 */
package melvotra.geometry.objs;

import melvotra.geometry.Plane3d;

/**
 * A face lying in one plane.
 */
public interface IPlanarFace extends IFace
{
	/** The face as polygons, curved boundaries split into edges no shorter than minEdge. */
	public IPolygon toPoly(double minEdge);

	/** The face's plane, facing its front when oriented; null when it has none (degenerate). */
	public Plane3d getPlaneIfValid(boolean oriented);

	/** Like getPlaneIfValid, but a degenerate face gives an invalid (zero normal) plane. */
	public default Plane3d getPlane(boolean oriented)
	{
		Plane3d p = getPlaneIfValid(oriented);
		// getPlane never returns null: callers that can not handle null get a zero-normal plane
		// instead.
		return p != null ? p : new Plane3d();
	}
}
