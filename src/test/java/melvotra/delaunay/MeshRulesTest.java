/*
 * Checks the input rules of the triangulating mesh. Too few points, or edges that close no ring,
 * make the triangulate calls return false. A point cloud with a repeated point yields its hull,
 * its triangle count and a miss for an outside point. The second test feeds edges through the
 * builder, which must split crossings and merge overlaps before the mesh triangulates them.
 */
package melvotra.delaunay;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.vecmath.Point2d;

import org.junit.jupiter.api.Test;

class MeshRulesTest
{
	/** Too little input is refused; repeated points are skipped; the hull comes back round. */
	@Test
	void inputRulesAndConvexHull()
	{
		Mesh few = new Mesh();
		few.addPoints(0, 0, 1, 0);
		assertFalse(few.triangulateConvexHull(0), "two points");
		Mesh open = new Mesh();
		open.addPoints(0, 0, 1, 0, 1, 1);
		open.addEdges(0, 1, 1, 2);
		assertFalse(open.triangulateEvenOdd(0), "two edges close no ring");

		Mesh cloud = new Mesh();
		// Seven coordinate pairs with (1,1) given twice leave six distinct points: four hull
		// corners and two inside.
		cloud.addPoints(0, 0, 2, 0, 2, 2, 0, 2, 1, 1, 1, 1, 0.5, 1.5);
		assertTrue(cloud.triangulateConvexHull(0));
		TriangulatorInfo out = cloud.getOutput();
		assertEquals(6, out.points.length, "the repeated point is used once");
		// A triangulation of n distinct points with h on the hull has 2n - h - 2 triangles: 2*6 -
		// 4 - 2 = 6.
		assertEquals(6, out.triangles.length / 3);
		List<Point2d> hull = cloud.getConvexHull();
		assertEquals(4, hull.size());
		assertTrue(hull.contains(new Point2d(2, 2)));
		assertEquals(-1, cloud.findOutputTriangle(3, 3));
	}

	/**
	 * Crossing and overlapping input edges are split where they meet: an X across a square gives
	 * four triangles meeting at the crossing, and a part-doubled side is kept once.
	 */
	@Test
	void builderSplitsCrossingEdges()
	{
		MeshBuilder b = new MeshBuilder(1e-9);
		b.addEdge(0, 0, 2, 0);
		b.addEdge(2, 0, 2, 2);
		b.addEdge(2, 2, 0, 2);
		b.addEdge(0, 2, 0, 0);
		b.addEdge(0, 0, 2, 2);
		b.addEdge(2, 0, 0, 2);
		// This stretch lies along the bottom side from 0 to 2, so the builder must keep the shared
		// part once.
		b.addEdge(0.5, 0, 1.5, 0);
		Mesh mesh = b.build();
		assertTrue(mesh.triangulateConvexHull(0));
		TriangulatorInfo out = mesh.getOutput(Mesh.OUTOPT_EDGES);
		assertTrue(java.util.Arrays.asList(out.points).contains(new Point2d(1, 1)), "split at the crossing");
		assertEquals(6, out.triangles.length / 3, "four around the crossing, the bottom one cut twice more");
		double len = 0;
		for (int e = 0; e < out.edges.length; e += 2)
			len += out.points[out.edges[e]].distance(out.points[out.edges[e + 1]]);
		// Four sides of length 2 and two diagonals of 2√2 each give 8 + 4√2.
		assertEquals(8 + 4 * Math.sqrt(2), len, 1e-9, "every input stretch constrained once");
	}
}
