/*
 * Builds the six bounding planes of a convex box from the corners of its near and far faces. Each
 * plane is oriented outward by checking it against the average of the eight corners, a point that
 * lies inside any convex box. Containment tests are handed to a ConvexHull built from those
 * planes.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * A six sided convex box (such as a view frustum) from its near and far faces' corners, each
 * given in the same order around the face. Its planes are near, far, then the sides from the
 * first two corners round; all face outwards.
 */
public class Box3d implements ITest<AABox>
{
	private final Plane3d[] d_planes;

	public Box3d(Point3d n0, Point3d n1, Point3d n2, Point3d n3, Point3d f0, Point3d f1, Point3d f2, Point3d f3)
	{
		Point3d c = new Point3d();
		for (Point3d p : new Point3d[] { n0, n1, n2, n3, f0, f1, f2, f3 })
			c.add(p);
		c.scale(1.0 / 8);
		Point3d[][] faces = { { n0, n1, n2, n3 }, { f0, f1, f2, f3 }, { n0, f0, f1, n1 }, { n1, f1, f2, n2 },
				{ n2, f2, f3, n3 }, { n3, f3, f0, n0 } };
		d_planes = new Plane3d[6];
		for (int i = 0; i < 6; i++)
		{
			Plane3d p = new Plane3d(true, faces[i]);
			// A plane with the centroid at positive distance faces inward, so it is negated;
			// because of this, either winding of the corners gives outward planes.
			d_planes[i] = p.distance(c) > 0 ? p.negate() : p;
		}
	}

	public Plane3d[] getPlanes()
	{
		return d_planes;
	}

	public ConvexHull toConvexHull()
	{
		return new ConvexHull(d_planes.clone());
	}

	@Override
	public Containment test(AABox box)
	{
		// A new hull is built on each call; its plane array is a copy, but the Plane3d objects in
		// it are the same ones this box holds.
		return toConvexHull().test(box);
	}
}
