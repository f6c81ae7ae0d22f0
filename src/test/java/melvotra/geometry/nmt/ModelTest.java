/*
 * Exercises the non-manifold solid Model end to end. cube builds a closed box face by face through
 * addPolygonFace, and volume triangulates any model and sums signed tetrahedra, so later checks
 * can compare solids by their numbers. The tests check boolean difference and intersection of two
 * overlapping cubes, the splitting of coplanar faces, attribute keeping when two faces merge, and
 * group ids on an added face. Each test builds its own Model, so no state carries between them.
 */
package melvotra.geometry.nmt;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3d;

import org.junit.jupiter.api.Test;

import melvotra.geometry.ITriInterpolator3d;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.objs.transform.ITransform.ITransformer;
import melvotra.util.Pair;

public class ModelTest
{
	/** An axis-aligned cube from (a,a,a) to (b,b,b), faces wound outwards. */
	public static Model cube(double a, double b)
	{
		// Rows are the faces at z=a, z=b, y=a, y=b, x=a and x=b. Each lists its corners in the
		// order that makes the face point outwards, e.g. the z=a face runs clockwise seen from +z,
		// so its normal points down.
		double[][][] faces = { { { a, a, a }, { a, b, a }, { b, b, a }, { b, a, a } },
				{ { a, a, b }, { b, a, b }, { b, b, b }, { a, b, b } },
				{ { a, a, a }, { b, a, a }, { b, a, b }, { a, a, b } },
				{ { a, b, a }, { a, b, b }, { b, b, b }, { b, b, a } },
				{ { a, a, a }, { a, a, b }, { a, b, b }, { a, b, a } },
				{ { b, a, a }, { b, b, a }, { b, b, b }, { b, a, b } } };
		Model m = new Model();
		for (double[][] f : faces)
		{
			Point3d[] pts = new Point3d[4];
			for (int i = 0; i < 4; i++)
				pts[i] = new Point3d(f[i]);
			// Every face goes in group 1. addPolygonFace returns false when it refuses a face, so
			// a bad corner row fails here rather than later in a volume or manifold check.
			assertTrue(m.addPolygonFace(1, new Plane3d(true, pts), pts));
		}
		return m;
	}

	/**
	 * Triangulates with default refinement options and adds a·(b×c) for each triangle, which sums
	 * to six times the enclosed volume when triangles wind outwards; inward winding would make it
	 * negative.
	 */
	static double volume(Model m)
	{
		Triangulation t = m.triangulate(new Face.RefinementOptions());
		double v = 0;
		// triangles holds indices into points, three per triangle, hence the step of 3.
		for (int i = 0; i < t.triangles.length; i += 3)
		{
			Point3d a = t.points[t.triangles[i]], b = t.points[t.triangles[i + 1]], c = t.points[t.triangles[i + 2]];
			v += a.x * (b.y * c.z - b.z * c.y) - a.y * (b.x * c.z - b.z * c.x) + a.z * (b.x * c.y - b.y * c.x);
		}
		return v / 6;
	}

	/** Two overlapping cubes: the shared topology, the difference and intersection solids. */
	@Test
	void cubesSubtractAndIntersect() throws Exception
	{
		// a spans 0..2 and b spans 1..3 on every axis, so they overlap in the unit cube from 1 to
		// 2.
		Model a = cube(0, 2), b = cube(1, 3);
		assertEquals(6, a.getFaces().size());
		// Twelve edges and eight vertices show that corners and sides were merged between faces
		// rather than kept per face, which would give 24 of each.
		assertEquals(12, a.getEdges().size(), "neighboring faces share their edges");
		assertEquals(8, a.getVerts().size());
		assertTrue(NmtSolidUtil.isClosedManifold(a, true));
		// Side 2 cubed gives 8.
		assertEquals(8, volume(a), 1e-9);

		// v1 holds a minus b and v2 holds a intersect b; with true passed for both inputs each
		// result comes back closed, unlike the false passed for a further down.
		Pair<Model, Model> r = BooleanOp.subtractAndIntersect(a, true, b, true);
		Model diff = r.v1, common = r.v2;
		assertEquals(9, diff.getFaces().size(), "three whole faces, three notched ones, three from b");
		assertTrue(NmtSolidUtil.isClosedManifold(diff, true));
		assertTrue(diff.contains(new Point3d(0.5, 0.5, 0.5)));
		assertFalse(diff.contains(new Point3d(1.5, 1.5, 1.5)));
		assertTrue(NmtSolidUtil.isClosedManifold(common, true));
		// The overlap is 1 by 1 by 1.
		assertEquals(1, volume(common), 1e-9);
		assertTrue(common.contains(new Point3d(1.5, 1.5, 1.5)));

		// a's surface outside b alone is open: validation names an edge with one face
		Model trimmed = BooleanOp.subtract(a, false, b, true);
		// Six faces are a's three whole faces and its three notched ones, with none of b's faces
		// added to close the notch.
		assertEquals(6, trimmed.getFaces().size());
		// Unlike isClosedManifold, the validator reports by throwing ManifoldException, whose
		// message is then checked.
		NmtSolidUtil.ManifoldException e = assertThrows(NmtSolidUtil.ManifoldException.class,
				() -> NmtSolidUtil.validateClosedManifold(trimmed, true, org.jscience.physics.units.SI.METER,
						new melvotra.units.ConstantUnitSrc(org.jscience.physics.units.SI.METER)));
		assertTrue(e.getMessage().contains("exactly 2 faces"), e.getMessage());
		// the inputs are left as they were
		assertEquals(6, a.getFaces().size());
		assertEquals(6, b.getFaces().size());
	}

	/**
	 * Corners of an axis-aligned square in the plane z=0, from (a,a) to (b,b), counter-clockwise
	 * seen from +z.
	 */
	static Point3d[] square(double a, double b)
	{
		return new Point3d[] { new Point3d(a, a, 0), new Point3d(b, a, 0), new Point3d(b, b, 0), new Point3d(a, b, 0) };
	}

	/** Overlapping coplanar faces are cut apart; degenerate faces are refused. */
	@Test
	void coplanarFacesSplitDegenerateRefused()
	{
		Model m = new Model();
		Plane3d z0 = new Plane3d(0, 0, 1, 0);
		// The squares 0..2 and 1..3 overlap in 1..2, so the second add splits both.
		assertTrue(m.addPolygonFace(1, z0, square(0, 2)));
		assertTrue(m.addPolygonFace(2, z0, square(1, 3)));
		assertEquals(3, m.getFaces().size(), "two L shapes and the shared square");
		// (1.5,1.5) lies only in the overlap, so the face found there must carry both group ids.
		Face shared = m.findFace(new Point3d(1.5, 1.5, 0));
		assertTrue(shared.partOfGroup(1) && shared.partOfGroup(2));
		// x=1 is the shared square's left side, hence ON_EDGE, and (0.5,0.5) lies in the first L
		// shape, hence OUTSIDE.
		assertEquals(Model.FaceClassify.INSIDE, m.testPointOnFace(shared, new Point3d(1.5, 1.5, 0)));
		assertEquals(Model.FaceClassify.ON_EDGE, m.testPointOnFace(shared, new Point3d(1, 1.5, 0)));
		assertEquals(Model.FaceClassify.OUTSIDE, m.testPointOnFace(shared, new Point3d(0.5, 0.5, 0)));

		// Collinear or repeated points enclose no area; addPolygonFace returns false and adds
		// nothing, as the unchanged count of three shows.
		assertFalse(m.addPolygonFace(3, z0, new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(2, 0, 0)), "collinear");
		assertFalse(m.addPolygonFace(3, z0, new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 0, 0)), "repeated point");
		assertEquals(3, m.getFaces().size());
		// Flat faces in one plane bound no volume.
		assertFalse(NmtSolidUtil.isClosedManifold(m, true));
	}

	/** Joining two attributed faces across their shared edge keeps both faces' vertex attributes. */
	@Test
	void joinedFacesKeepVertexAttributes()
	{
		// The interpolator always returns its first argument and ignores transforms, so each
		// vertex keeps the plain string given for its corner.
		Model m = new Model(new IAttribInterpolator<String>() {
			@Override public String interpolate(ITriInterpolator3d baryTri, double[] tc, String a, String b, String c) { return a; }
			@Override public String transform(String a, ITransformer xform) { return a; }
			@Override public String getDefault() { return "default"; }
		});
		Plane3d z0 = new Plane3d(0, 0, 1, 0);
		int[] g = { 1 };
		Point3d[] left = { new Point3d(0, 0, 0), new Point3d(1, 0, 0), new Point3d(1, 1, 0), new Point3d(0, 1, 0) };
		// left and right share the side from (1,0) to (1,1), which becomes one edge with two
		// faces.
		Point3d[] right = { new Point3d(1, 0, 0), new Point3d(2, 0, 0), new Point3d(2, 1, 0), new Point3d(1, 1, 0) };
		assertTrue(m.addPolygonFace(z0, new Point3d[][] { left }, g, Collections.nCopies(4, g), Arrays.asList("a", "b", "c", "d")));
		assertTrue(m.addPolygonFace(z0, new Point3d[][] { right }, g, Collections.nCopies(4, g), Arrays.asList("e", "f", "g", "h")));
		assertEquals(2, m.getFaces().size());
		// The shared side is the only edge with two faces; every other edge borders one face.
		Edge shared = m.getEdges(e -> e.faces.size() == 2).iterator().next();
		// Removing that edge merges the two faces into one.
		assertTrue(m.removeEdgeFromFaces(shared));
		assertEquals(1, m.getFaces().size());
		Face joined = m.getFaces().iterator().next();
		// Each vertex of the merged loop must still hold an attribute for the new face, carried
		// over from left or right.
		for (Vertex v : joined.edgeLoops.get(0))
			assertNotNull(v.getFaceAttrib(joined), "attribute at " + v.loc);
	}

	/** The scratch group id used while cutting a face avoids the face groups and every edge group. */
	@Test
	void addFaceKeepsCallerGroups()
	{
		Model m = new Model();
		Point3d[] pts = square(0, 1);
		List<LineSeg3D> edges = new ArrayList<>();
		for (int i = 0; i < 4; i++)
			edges.add(new LineSeg3D(pts[i], pts[(i + 1) % 4]));
		// The first side is in group 1 like the face, and the other three are in group 0.
		List<int[]> edgeGroups = Arrays.asList(new int[] { 1 }, new int[] { 0 }, new int[] { 0 }, new int[] { 0 });
		assertTrue(m.addFace(new Plane3d(0, 0, 1, 0), edges, new int[] { 1 }, edgeGroups, Collections.emptyList()));
		assertEquals(1, m.getFaces().size());
		assertArrayEquals(new int[] { 1 }, m.getFaces().iterator().next().groups);
		// Counting edges per group shows no side was left in a scratch group: one in group 1,
		// three in group 0.
		assertEquals(1, m.getEdges(1).size(), "the first side keeps its group");
		assertEquals(3, m.getEdges(0).size());
	}
}
