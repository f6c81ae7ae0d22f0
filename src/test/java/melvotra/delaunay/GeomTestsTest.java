/*
 * Checks that the robust orientation predicate gives the same sign as the exact BigDecimal-style
 * version on nearly collinear points, where the plain determinant sometimes gets it wrong. It also
 * checks that the in-circle test tells apart a point on a circle from points one ulp inside and
 * outside it.
 */
package melvotra.delaunay;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Point2d;

import org.junit.jupiter.api.Test;

class GeomTestsTest
{
	/** Near-collinear points where plain floating point gets the side wrong. */
	@Test
	void robustPredicatesMatchExactArithmetic()
	{
		Point2d b = new Point2d(12, 12), c = new Point2d(24, 24);
		// Points step by one ulp of 0.5 across a 32 × 32 grid, all within a few ulps of the line
		// through b and c.
		double u = Math.ulp(0.5);
		int naiveWrong = 0;
		for (int i = 0; i < 32; i++)
			for (int j = 0; j < 32; j++)
			{
				Point2d a = new Point2d(0.5 + i * u, 0.5 + j * u);
				double exact = Math.signum(GeomTests.orient2dbig(a, b, c));
				assertEquals(exact, Math.signum(GeomTests.orient2d(a, b, c)), i + "," + j);
				// The same determinant in plain doubles; it must get at least one sign wrong, so
				// the grid really holds cases that need the robust predicate.
				if (Math.signum((a.x - c.x) * (b.y - c.y) - (a.y - c.y) * (b.x - c.x)) != exact)
					naiveWrong++;
			}
		assertTrue(naiveWrong > 0);

		// in-circle: on, one ulp inside and one ulp outside the circle through a square's corners
		Point2d p0 = new Point2d(0, 0), p1 = new Point2d(4, 0), p2 = new Point2d(4, 4);
		// (0, 4) is the square's fourth corner and lies exactly on the circle through the other
		// three, so the result is 0.
		assertEquals(0.0, GeomTests.inCircle(p0, p1, p2, new Point2d(0, 4)));
		assertTrue(GeomTests.inCircle(p0, p1, p2, new Point2d(Math.ulp(4.0), 4)) > 0);
		assertTrue(GeomTests.inCircle(p0, p1, p2, new Point2d(-Math.ulp(4.0), 4)) < 0);
	}
}
