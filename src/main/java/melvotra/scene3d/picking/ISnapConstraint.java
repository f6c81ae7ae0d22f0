/*
 * Snap restriction that maps points, hit sets or rays onto its own geometry, and that can be
 * carried into another frame with transform.
 */
package melvotra.scene3d.picking;

import java.util.Collection;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.Pair;

/**
 * Restricts snapped points to a point, line or plane. The Runnable is the caller's abort check.
 */
public interface ISnapConstraint
{
	/** The hits that p snaps to on this constraint. */
	Collection<IsectInfo> snapPoint(Runnable abort, Point3d p);
	/** The hits on this constraint nearest the given hits, moving along dir when it is not null. */
	Collection<IsectInfo> snapPoint(Runnable abort, Collection<IsectInfo> pts, Vector3d dir);
	/** The point on the ray (o, d) and the hits on this constraint nearest it; null for none. */
	Pair<Point3d,Collection<IsectInfo>> snapRay(Runnable abort, Point3d o, Vector3d d);
	/**
	 * Gives the constraint as it is after transforming by m, for use in another coordinate frame.
	 */
	ISnapConstraint transform(Matrix4d m);
}
