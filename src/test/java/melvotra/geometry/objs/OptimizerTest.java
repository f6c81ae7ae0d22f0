/*
 * Checks that a PoolOptimizer rebuilds a geometry so that it reuses point objects equal to ones it
 * has already seen. A geometry with nothing to share comes back as the same instance. A
 * NullOptimizer never replaces anything.
 */
package melvotra.geometry.objs;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

class OptimizerTest
{
	/** A pool shares equal points between geometries and leaves already-shared ones alone. */
	@Test
	void poolSharesEqualPoints()
	{
		PoolOptimizer pool = new PoolOptimizer();
		Triangle a = new Triangle(new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(0, 1, 0));
		Triangle b = new Triangle(new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0));
		Triangle a2 = a.optimize(pool);
		assertSame(a, a2, "nothing to share yet");
		// b shares (1, 0, 0) and (0, 1, 0) with a, so it is rebuilt around a's own objects as its
		// first and third points.
		Triangle b2 = b.optimize(pool);
		assertNotSame(b, b2);
		assertSame(a.p2, b2.p1);
		assertSame(a.p3, b2.p3);
		assertSame(b2, b2.optimize(pool));
		// A Vector3d equal in value to a pooled point comes back as a Vector3d, not as the pooled
		// Point3d.
		assertEquals(Vector3d.class, pool.getExisting(new Vector3d(1, 0, 0)).getClass(), "an equal point is not handed out");
		assertSame(b, b.optimize(new NullOptimizer()));
	}
}
