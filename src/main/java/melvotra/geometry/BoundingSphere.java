/*
 * Classifies an axis-aligned box against a ball. The box point nearest the centre decides whether
 * the two meet at all, and the box's vertices decide whether the box lies wholly within the ball.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Finds the boxes that meet a ball.
 */
public class BoundingSphere implements ITest<AABox>
{
	public final Point3d center;
	public final double radius;

	public BoundingSphere(Point3d center, double radius)
	{
		this.center = center;
		this.radius = radius;
	}

	@Override
	public Containment test(AABox b)
	{
		// An empty box meets nothing.
		if (!b.isValid())
			return Containment.OUTSIDE;
		// nearest point of the box to the centre
		Point3d near = new Point3d(Math.max(b.getMinX(), Math.min(center.x, b.getMaxX())),
				Math.max(b.getMinY(), Math.min(center.y, b.getMaxY())),
				Math.max(b.getMinZ(), Math.min(center.z, b.getMaxZ())));
		double r2 = radius * radius;
		if (near.distanceSquared(center) > r2)
			return Containment.OUTSIDE;
		// A ball is convex, so the box lies within it exactly when every vertex from getVerts
		// does; any vertex beyond the radius leaves only a partial overlap.
		for (Point3d v : b.getVerts(false))
			if (v.distanceSquared(center) > r2)
				return Containment.INTERSECTS;
		return Containment.INSIDE;
	}
}
