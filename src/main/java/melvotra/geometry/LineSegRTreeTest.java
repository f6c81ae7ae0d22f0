/*
 * Serves as a search test that reports which axis-aligned boxes the 3D segment from p1 to p2
 * crosses, so a tree search can descend only into boxes the segment reaches.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;

/**
 * Finds the boxes that the segment p1-p2 passes through.
 */
public class LineSegRTreeTest implements ITest<AABox>
{
	private final Point3d d_p1;
	private final Vector3d d_dir;

	public LineSegRTreeTest(Point3d p1, Point3d p2)
	{
		d_p1 = p1;
		d_dir = Util3D.vector(p1, p2);
	}

	@Override
	public Containment test(AABox b)
	{
		if (!b.isValid())
			return Containment.OUTSIDE;
		double[] t = Inter3D.lineAABoxIsect(d_p1, d_dir, b.getMin(), b.getMax(), 0);
		// Because d_dir is left unnormalized, t = 0 falls at p1 and t = 1 at p2. A box counts only
		// when the returned range [t[0], t[1]] overlaps [0, 1], which rules out boxes that only
		// the infinite line reaches.
		return (t != null && t[1] >= 0 && t[0] <= 1) ? Containment.INTERSECTS : Containment.OUTSIDE;
	}
}
