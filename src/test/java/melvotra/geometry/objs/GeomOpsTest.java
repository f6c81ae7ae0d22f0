/*
 * Exercises polygon, mesh, wall and curve operations against results worked out by hand. Each test
 * builds its geometry from scratch and shares nothing with the others. The first checks a tilted
 * polygon with a hole. The second checks a closed box mesh, an open one, quad repair and walls.
 * The third checks poly lines and a spline path.
 */
package melvotra.geometry.objs;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.util.Pair;

class GeomOpsTest
{
	static Point3d p(double x, double y, double z)
	{
		return new Point3d(x, y, z);
	}

	/** A square with a square hole, tilted: bounds, area, classify, triangulate, transform. */
	@Test
	void polygonWithHole()
	{
		// Both rings lie in the plane z = y. The outer square spans 0..4 in x and y, and the hole
		// spans 1..3 and is wound the other way.
		IPolygon poly = PolyUtil.newPoly(new Point3d[][] {
				{ p(0, 0, 0), p(4, 0, 0), p(4, 4, 4), p(0, 4, 4) },
				{ p(1, 1, 1), p(1, 3, 3), p(3, 3, 3), p(3, 1, 1) } });
		assertTrue(poly instanceof GeneralPoly);
		assertEquals(new AABox(0, 0, 0, 4, 4, 4), poly.getBoundingBox(new AABox()));
		double s = Math.sqrt(2);
		// Each side running along y climbs 4 in y and 4 in z, so it is 4√2 long. The outer ring is
		// 4 × 4√2 = 16√2 and the hole is 2 × 2√2 = 4√2.
		assertEquals(16 * s - 4 * s, poly.getArea(), 1e-9);
		Vector3d n = poly.getNormal(true);
		// The plane z = y has normal ±(0, -1, 1)/√2, and the outer ring's winding picks this sign.
		assertTrue(n.epsilonEquals(new Vector3d(0, -1 / s, 1 / s), 1e-12));

		// (0.5, 2, 2) sits on the plane in the band between the outer edge and the hole. (2, 2, 2)
		// is inside the hole, and (1, 2, 2) lies on the hole's edge at x = 1.
		assertEquals(IFace.PointClassify.INSIDE, poly.classify(p(0.5, 2, 2), 1e-6));
		assertEquals(IFace.PointClassify.OUTSIDE, poly.classify(p(2, 2, 2), 1e-6));
		assertEquals(IFace.PointClassify.ON_BOUNDARY, poly.classify(p(1, 2, 2), 1e-6));

		// The triangle areas are summed and compared with the polygon's area, so the triangles
		// must cover the band exactly, with no overlap and nothing inside the hole.
		Mesh m = poly.triangulate(0);
		double area = 0;
		for (int i = 0; i < m.indices.length; i += 3)
		{
			List<Point3d> tri = Arrays.asList(m.vertices[m.indices[i]], m.vertices[m.indices[i + 1]], m.vertices[m.indices[i + 2]]);
			area += Util3D.simplePolygonArea(tri);
			assertTrue(Util3D.simplePolygonNormal(tri, true).epsilonEquals(n, 1e-9), "wound like the polygon");
		}
		assertEquals(poly.getArea(), area, 1e-9);

		// Translating by (1, 2, 3) shifts the bounds by the same amount. (1.5, 4, 5) is (0.5, 2,
		// 2) moved, so it is still in the band.
		IPolygon moved = poly.transform(TransformUtil.translate(1, 2, 3).getInfo(), 0);
		assertEquals(new AABox(1, 2, 3, 5, 6, 7), moved.getBoundingBox(new AABox()));
		assertEquals(IFace.PointClassify.INSIDE, moved.classify(p(1.5, 4, 5), 1e-6));
	}

	/** A box mesh: explode, manifold, point-in-solid; an open box is not manifold. */
	@Test
	void meshExplodeManifoldAndPointInSolid()
	{
		Mesh box = new AABoxGeom(p(0, 0, 0), p(2, 2, 2)).toMesh(null);
		List<IGeom> faces = new ArrayList<>();
		box.explode(faces);
		assertEquals(6, faces.size());
		assertTrue(faces.stream().allMatch(f -> f instanceof IPolygon));
		assertTrue(box.isManifold());

		IGeom group = GeomUtil.group(box);
		// Only the first part of the returned pair, the manifold geometry, is checked here.
		Pair<IGeom, java.util.function.IntUnaryOperator> made = group.makeManifold();
		assertNotNull(made);
		assertTrue(made.v1.isManifold());

		ManifoldSolid solid = new ManifoldSolid(box, true);
		assertEquals(ManifoldSolid.PointClassify.INSIDE, solid.classify(p(1, 1, 1), 1e-6));
		assertEquals(ManifoldSolid.PointClassify.OUTSIDE, solid.classify(p(3, 1, 1), 1e-6));
		// (2, 1, 1) lies on the box's face at x = 2.
		assertEquals(ManifoldSolid.PointClassify.ON_BOUNDARY, solid.classify(p(2, 1, 1), 1e-6));

		// With one of the six faces left out, the edges around the gap belong to a single face.
		// The group is therefore not manifold, and makeManifold gives null.
		IGeom open = GeomUtil.group(new ArrayList<>(faces.subList(0, 5)));
		assertFalse(open.isManifold());
		assertNull(open.makeManifold());

		// fixing quads: one collapsed to a line becomes one triangle, the other is split in two
		Mesh quads = new Mesh(new Point3d[] { p(0, 0, 0), p(1, 0, 0), p(0, 1, 0), p(1, 1, 0) },
				new int[] { 0, 0, 1, 1, 0, 1, 3, 2 }, Mesh.PT_QUADS);
		assertEquals(3, quads.fix().getNumPrims(7));

		// a wall along two joined line pieces is the wall along the poly line through them
		WallGeom pieces = new WallGeom(new PolyCurve(new LineSeg(p(0, 0, 0), p(4, 0, 0)), new LineSeg(p(4, 0, 0), p(4, 3, 0))),
				WallGeom.Alignment.CENTER, 0.2, 3, 1);
		WallGeom line = new WallGeom(new PolyLine(p(0, 0, 0), p(4, 0, 0), p(4, 3, 0)), WallGeom.Alignment.CENTER, 0.2, 3, 1);
		assertEquals(line.getNumPrims(1), pieces.getNumPrims(1));
		// The two pieces meet at (4, 0, 0). The wall's vertices there must still come out as
		// numbers, not NaN.
		assertTrue(Arrays.stream(pieces.toMesh(null).vertices).noneMatch(v -> Double.isNaN(v.x)));
	}

	/** Curves: segments of a poly line, projection, and a Catmull-Rom path through its points. */
	@Test
	void curves()
	{
		PolyLine pl = new PolyLine(new Point3d[] { p(0, 0, 0), p(2, 0, 0), p(2, 2, 0) });
		assertEquals(new AABox(0, 0, 0, 2, 2, 0), pl.getBoundingBox(new AABox()));
		// The nearest point to (3, 1, 0) is on the second segment, at x = 2, which gives (2, 1,
		// 0).
		assertEquals(p(2, 1, 0), pl.project(p(3, 1, 0), 1e-9));
		assertEquals(2, pl.getSegments(1e-3).getNumPrims(2));

		List<Point3d> pts = Arrays.asList(p(0, 0, 0), p(1, 1, 0), p(2, 0, 0), p(3, 1, 0));
		// The path is sampled to a tolerance of 1e-3. Every input point must still appear among
		// the sampled vertices to within 1e-9.
		ICurve path = GeomUtil.generatePathCatmullRom(pts, false, CatmullRomSplineType.CENTRIPETAL);
		Mesh segs = path.getSegments(1e-3);
		for (Point3d q : pts)
			assertTrue(Arrays.stream(segs.vertices).anyMatch(v -> v.distance(q) < 1e-9), "passes through " + q);
	}
}
