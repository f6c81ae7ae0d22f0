/*
 * Checks rules of the geometry library with small inputs whose answers can be worked by hand.
 * Search volumes (boxes, spheres, segments, frustum-like boxes and plane-bounded hulls) classify
 * axis-aligned boxes as inside, intersecting or outside. Intersection routines return null or NaN
 * for parallel, missing or out-of-range cases, and plane frames map world to local and back. 2D
 * area and shape utilities are checked, including reversal, sub-curves, bulge arcs and a
 * serialization round trip.
 */
package melvotra.geometry;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.search.Containment;

class GeometryRulesTest
{
	static Point3d p(double x, double y, double z)
	{
		return new Point3d(x, y, z);
	}

	/** The search volumes classify boxes as inside, crossing or outside; empty boxes never match. */
	@Test
	void searchVolumesClassifyBoxes()
	{
		// test() classifies its argument against the receiving volume; the unit box from the
		// origin to (1,1,1) is the argument in most checks.
		AABox unit = new AABox(0, 0, 0, 1, 1, 1);
		assertEquals(Containment.INSIDE, new AABox(-1, -1, -1, 2, 2, 2).test(unit));
		assertEquals(Containment.INTERSECTS, new AABox(0.5, 0.5, 0.5, 3, 3, 3).test(unit));
		assertEquals(Containment.OUTSIDE, new AABox(1.5, 0, 0, 3, 1, 1).test(unit));
		// This box starts at x=1.5, half a unit past the unit box; a tolerance of 0.5 grows it
		// just far enough to touch x=1.
		assertEquals(Containment.INTERSECTS, new AABoxTest(new AABox(1.5, 0, 0, 3, 1, 1), 0.5).test(unit), "grown by the tolerance");
		// The no-argument box is empty, so it is invalid.
		AABox empty = new AABox();
		assertFalse(empty.isValid());
		assertEquals(Containment.OUTSIDE, unit.test(empty));
		assertEquals(0, empty.volumeEps());
		unit.add(empty);
		assertEquals(new AABox(0, 0, 0, 1, 1, 1), unit, "adding an empty box changes nothing");
		// Translating an empty box leaves it invalid.
		assertFalse(empty.transform(Util.translateMat(1, 2, 3)).isValid());

		assertEquals(Containment.INSIDE, new BoundingSphere(p(0.5, 0.5, 0.5), 1).test(unit));
		// The center is 1 from the face x=1, so radius 1.1 crosses into the box without holding
		// all of it.
		assertEquals(Containment.INTERSECTS, new BoundingSphere(p(2, 0.5, 0.5), 1.1).test(unit));
		// The nearest corner (1,1,1) is √3 ≈ 1.73 from the center, beyond radius 1.
		assertEquals(Containment.OUTSIDE, new BoundingSphere(p(2, 2, 2), 1).test(unit));
		// The segment runs along y=z=0.5 from x=-1 to x=0.2, so it enters the box at x=0.
		assertEquals(Containment.INTERSECTS, new LineSegRTreeTest(p(-1, 0.5, 0.5), p(0.2, 0.5, 0.5)).test(unit));
		assertEquals(Containment.OUTSIDE, new LineSegRTreeTest(p(-1, 0.5, 0.5), p(-0.2, 0.5, 0.5)).test(unit), "stops short");

		// a frustum-like box given in either winding faces outwards
		Point3d[] near = { p(0, 0, 0), p(2, 0, 0), p(2, 2, 0), p(0, 2, 0) }, far = { p(-1, -1, 4), p(3, -1, 4), p(3, 3, 4), p(-1, 3, 4) };
		for (boolean reversed : new boolean[] { false, true })
		{
			// The reversed case lists each face's corners in the other order; both must give the
			// same hull.
			Box3d box = reversed ? new Box3d(near[3], near[2], near[1], near[0], far[3], far[2], far[1], far[0])
					: new Box3d(near[0], near[1], near[2], near[3], far[0], far[1], far[2], far[3]);
			ConvexHull hull = box.toConvexHull();
			// (1,1,2) lies at mid-height inside; (1,1,5) lies past the far face at z=4.
			assertTrue(hull.contains(p(1, 1, 2)));
			assertFalse(hull.contains(p(1, 1, 5)));
			assertEquals(Containment.INSIDE, box.test(new AABox(0.5, 0.5, 1, 1.5, 1.5, 2)));
			// This box spans z from -1 to 1, crossing the near face at z=0.
			assertEquals(Containment.INTERSECTS, box.test(new AABox(0.5, 0.5, -1, 1.5, 1.5, 1)));
			assertEquals(Containment.OUTSIDE, box.test(new AABox(5, 5, 1, 6, 6, 2)));
		}
		ConvexHull slab = new ConvexHull(new Plane3d(0, 0, 1, -1), new Plane3d(0, 0, -1, 0)); // 0 <= z <= 1
		assertTrue(slab.intersectsLineSeg(p(5, 5, -1), p(5, 5, 2), 0));
		// Both ends lie above z=1, so the segment misses the slab.
		assertFalse(slab.intersectsLineSeg(p(5, 5, 1.5), p(5, 5, 2), 0));
		// The first vertex lies below the slab and the others above it, so the triangle crosses
		// it; the second triangle lies wholly above.
		assertTrue(slab.intersectsConvexPoly(0, null, new Point3d[] { p(0, 0, -1), p(1, 0, 3), p(0, 1, 3) }));
		assertFalse(slab.intersectsConvexPoly(0, null, new Point3d[] { p(0, 0, 2), p(1, 0, 3), p(0, 1, 3) }));
		// A hull with no planes excludes nothing; the second hull's only plane has a zero normal
		// and offset 1, and the test expects it to exclude every point.
		assertTrue(new ConvexHull().acceptsAll());
		assertTrue(new ConvexHull(new Plane3d(0, 0, 0, 1)).acceptsNone());
		// moving the hull moves what it holds
		assertTrue(slab.transform(Util.translateMat(0, 0, 10)).contains(p(0, 0, 10.5)));
	}

	/** Parallel or missing intersections give null or NaN; plane frames invert each other. */
	@Test
	void intersectionsAndFrames()
	{
		// The directions (1,0,0) and (2,0,0) are parallel, so there is no single closest pair and
		// the result is null.
		assertNull(Inter3D.lineLineProximityT(p(0, 0, 0), new Vector3d(1, 0, 0), p(0, 1, 0), new Vector3d(2, 0, 0), 1e-9));
		double[] t = Inter3D.lineLineProximityT(p(0, 0, 0), new Vector3d(1, 0, 0), p(3, -1, 1), new Vector3d(0, 1, 0), 1e-9);
		// The x-axis and the line through (3,-1,1) along y come closest at x=3, which is t=3 on
		// the first line and t=1 from y=-1 on the second.
		assertArrayEquals(new double[] { 3, 1 }, t, 1e-12);
		// The closest point lies at t=3 along the ray, past its length of 2.
		assertNull(Inter3D.rayLineSegProximityT(p(0, 0, 0), new Vector3d(1, 0, 0), 2, p(3, -1, 1), p(3, 1, 1), 1e-9), "beyond the ray's end");
		// The line runs parallel to the plane, so no t exists.
		assertTrue(Double.isNaN(Inter3D.linePlaneIntersectionT(p(0, 0, 1), new Vector3d(1, 0, 0), new Plane3d(0, 0, 1, 0), 1e-9)));
		// Starting at z=1 and heading +z, the ray moves away from the plane.
		assertNull(Inter3D.rayPlaneIntersection(p(0, 0, 1), new Vector3d(0, 0, 1), 10, new Plane3d(0, 0, 1, 0), 1e-9), "behind the ray");
		// Both planes have the normal (0,0,1), so they share no line.
		assertNull(Inter3D.planePlaneIsect(new Plane3d(0, 0, 1, 0), new Plane3d(0, 0, 1, -1), 1e-9));
		// The ray starts at x=2 and heads +x, away from the box.
		assertNull(Inter3D.rayAABoxIsect(p(2, 0.5, 0.5), new Vector3d(1, 0, 0), p(0, 0, 0), p(1, 1, 1), 0));
		// Starting at the box center and heading -x, the ray leaves through x=0 after 0.5.
		assertArrayEquals(new double[] { 0, 1 }, Inter3D.rayAABoxIsect(p(0.5, 0.5, 0.5), new Vector3d(-1, 0, 0), p(0, 0, 0), p(1, 1, 1), 0), 0.5 + 1e-12);
		// (0.5,0,0) lies on the triangle's edge from (0,0,0) to (1,0,0).
		assertEquals(Inter3D.PointClassify.ON_BOUNDARY, Inter3D.classifyConvexPolyPoint(1e-6, p(0.5, 0, 0), p(0, 0, 0), p(1, 0, 0), p(0, 1, 0)));
		// (1,1,0) lies past the hypotenuse x+y=1.
		assertEquals(Inter3D.PointClassify.OUTSIDE, Inter3D.classifyConvexPolyPoint(1e-6, p(1, 1, 0), p(0, 0, 0), p(1, 0, 0), p(0, 1, 0)));
		// 1.1 exceeds the range [0,1] by more than the 1e-3 tolerance, so the result is NaN;
		// 1.0005 is within the tolerance and clamps to 1.
		assertTrue(Double.isNaN(Util.clampTIfValid(1.1, 0, 1, 1e-3)));
		assertEquals(1, Util.clampTIfValid(1.0005, 0, 1, 1e-3));
		// The segments are parallel, at y=0 and y=1.
		assertNull(Inter2D.isectLinesegLineseg(new Point2d(0, 0), new Point2d(1, 0), new Point2d(0, 1), new Point2d(1, 1), 1e-9));
		// The second segment runs backwards from x=3 to x=1 over the first, which runs from 0 to
		// 4.
		double[][] over = Inter2D.lineSeglineSegOverlap(new Point2d(0, 0), new Point2d(4, 0), new Point2d(3, 0), new Point2d(1, 0), 1e-9);
		// The overlap [1,3] lies at 1/4 and 3/4 of the first segment; on the reversed second
		// segment the same ends lie at 1 and 0.
		assertArrayEquals(new double[] { 0.25, 0.75 }, over[0], 1e-12);
		assertArrayEquals(new double[] { 1, 0 }, over[1], 1e-12);

		assertNull(Util3D.simplePolygonPlane(java.util.Arrays.asList(p(0, 0, 0), p(1, 1, 1), p(2, 2, 2)), true), "collinear");
		// A plane with normal (1,1,1) through (1,0,0).
		Plane3d tilted = new Plane3d(new Vector3d(1, 1, 1), p(1, 0, 0));
		Matrix4d toLocal = Util.getWorldToLocalXform(tilted), toWorld = Util.getLocalToWorldXform(tilted);
		Point3d q = p(3, -2, 7);
		Point3d local = Util3D.xform(toLocal, q);
		assertEquals(tilted.distance(q), local.z, 1e-12, "local z is the height over the plane");
		assertTrue(Util3D.xform(toWorld, local).epsilonEquals(q, 1e-12));
		// Reading the plane back from the local-to-world matrix gives the same normal x component.
		assertEquals(tilted.x, Util.getPlane(toWorld).x, 1e-12);
		// Turning from +x to -y counterclockwise about +z is three quarters of a turn.
		assertEquals(3 * Math.PI / 2, Util3D.angle0To2PI(new Vector3d(1, 0, 0), new Vector3d(0, -1, 0), new Vector3d(0, 0, 1)), 1e-12);
	}

	/**
	 * Writes the shape with ShapeUtil into an in-memory object stream and reads it back; the
	 * output stream is closed first so every byte is flushed into the array.
	 */
	static Shape roundTrip(Shape s) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			ShapeUtil.writeShape(out, s);
		}
		return ShapeUtil.readShape(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	/** Area union and overlap, reversed and stored outlines, sub-curves and bulge arcs. */
	@Test
	void areasAndShapes() throws Exception
	{
		Area a = new Area(new Rectangle2D.Double(0, 0, 2, 2)), b = new Area(new Rectangle2D.Double(1, 1, 2, 2)),
				far = new Area(new Rectangle2D.Double(5, 5, 1, 1));
		// Two 2x2 squares overlapping in a 1x1 square give 4 + 4 - 1 = 7; with the disjoint far
		// square the result is 4 + 1 = 5.
		assertEquals(7, AreaUtil.area(AreaUtil.union(a, b), null, 0.01, 1e-6), 1e-9);
		assertEquals(5, AreaUtil.area(AreaUtil.union(a, far), null, 0.01, 1e-6), 1e-9);
		assertTrue(AreaUtil.overlap(a, b));
		assertFalse(AreaUtil.overlap(a, far));

		Path2D.Double path = new Path2D.Double();
		path.moveTo(0, 0);
		path.lineTo(4, 0);
		path.curveTo(5, 1, 5, 3, 4, 4);
		path.quadTo(2, 5, 0, 4);
		path.closePath();
		Shape rev = ShapeUtil.reverseBoundary(path);
		// Reversing the direction keeps the enclosed area; only the signed area flips.
		assertEquals(AreaUtil.area(new Area(path), null, 0.001, 1e-6), AreaUtil.area(new Area(rev), null, 0.001, 1e-6), 1e-6);
		assertEquals(-signedArea(path), signedArea(rev), 1e-6, "runs the other way");
		Shape back = roundTrip(path);
		assertEquals(signedArea(path), signedArea(back), 1e-12);
		// An Area must come back from the round trip as an Area.
		assertTrue(roundTrip(a) instanceof Area);

		CubicCurve2D.Double c = new CubicCurve2D.Double(0, 0, 1, 2, 3, 2, 4, 0);
		// The part of the cubic from t=0.25 to t=0.75 must start at the curve's own point at
		// t=0.25.
		CubicCurve2D half = ShapeUtil.subcurve(c, 0.25, 0.75);
		Point2d mid = new Spline2D.Cubic(new Point2d(0, 0), new Point2d(1, 2), new Point2d(3, 2), new Point2d(4, 0)).get(0.25);
		assertEquals(mid.x, half.getX1(), 1e-12);
		assertEquals(mid.y, half.getY1(), 1e-12);

		// a bulge of 1 is a half circle; positive bulges turn counterclockwise (here below the chord)
		ShapeUtil.PolyLineBuilder pb = new ShapeUtil.PolyLineBuilder();
		pb.moveTo(new Point2d(0, 0));
		pb.bulgeTo(new Point2d(2, 0), 1);
		// A half circle on the chord from (0,0) to (2,0) has radius 1, so it dips to y=-1.
		Rectangle2D r = pb.getPath().getBounds2D();
		assertEquals(-1, r.getMinY(), 1e-9);
		assertEquals(0, r.getMaxY(), 1e-9);
	}

	/** Shoelace area over the flattened outline (positive counterclockwise with y up). */
	static double signedArea(Shape s)
	{
		double area = 0;
		double[] c = new double[6];
		double sx = 0, sy = 0, lx = 0, ly = 0;
		// Flattened with flatness 1e-4, so curves count through short chords.
		for (java.awt.geom.PathIterator it = s.getPathIterator(null, 1e-4); !it.isDone(); it.next())
		{
			int type = it.currentSegment(c);
			if (type == java.awt.geom.PathIterator.SEG_MOVETO)
			{
				// Remembers the subpath start so that SEG_CLOSE can return to it.
				sx = lx = c[0];
				sy = ly = c[1];
				continue;
			}
			double x = type == java.awt.geom.PathIterator.SEG_CLOSE ? sx : c[0], y = type == java.awt.geom.PathIterator.SEG_CLOSE ? sy : c[1];
			// The cross term of consecutive points; summed around a closed loop it gives twice the
			// signed area.
			area += lx * y - x * ly;
			lx = x;
			ly = y;
		}
		return area / 2;
	}
}
