/*
 * Runs a constrained even-odd triangulation of a 4x4 square with a 2x2 square hole, refined to a
 * maximum area. It then checks the output triangles for counterclockwise order, area bound,
 * emptiness of the hole, total area and minimum angle. It also checks the Delaunay property,
 * display colors of neighbors, constrained edge length and point location. Last it checks that the
 * Voronoi dual has one cell per vertex with symmetric adjacency.
 */
package melvotra.delaunay;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.Point2d;

import org.junit.jupiter.api.Test;

class MeshTest
{
	/**
	 * Signed triangle area taken as half of orient2d; the test treats a positive value as
	 * counterclockwise order.
	 */
	static double area(Point2d a, Point2d b, Point2d c)
	{
		return GeomTests.orient2d(a, b, c) / 2;
	}

	/** A 4x4 square with a 2x2 square hole, constrained, even-odd, refined and colored. */
	@Test
	void refinedEvenOddTriangulationWithColorsAndVoronoi()
	{
		Mesh mesh = new Mesh();
		mesh.addPoints(0, 0, 4, 0, 4, 4, 0, 4, 1, 1, 3, 1, 3, 3, 1, 3);
		mesh.addEdges(0, 1, 1, 2, 2, 3, 3, 0, 4, 5, 5, 6, 6, 7, 7, 4);
		mesh.setMaxArea(0.25);
		assertTrue(mesh.triangulateEvenOdd(Mesh.OPTION_REFINE | Mesh.OPTION_COLOR_DISPLAY));
		assertTrue(mesh.checkDelaunay());

		TriangulatorInfo out = mesh.getOutput(Mesh.OUTOPT_ADJACENCY | Mesh.OUTOPT_COLORS | Mesh.OUTOPT_EDGES);
		double total = 0, minAngle = 180;
		for (int t = 0; t < out.triangles.length; t += 3)
		{
			Point2d a = out.points[out.triangles[t]], b = out.points[out.triangles[t + 1]], c = out.points[out.triangles[t + 2]];
			double ar = area(a, b, c);
			assertTrue(ar > 0, "counterclockwise");
			assertTrue(ar <= 0.25 + 1e-12, "refined to the max area");
			Point2d ctr = new Point2d((a.x + b.x + c.x) / 3, (a.y + b.y + c.y) / 3);
			// A triangle lying in the hole (1,1)-(3,3) has its centroid strictly inside it, so
			// this catches any such triangle.
			assertFalse(ctr.x > 1 && ctr.x < 3 && ctr.y > 1 && ctr.y < 3, "nothing in the hole");
			total += ar;
			// Each rotation puts one vertex in p[0]; the angle there is the arccos of the dot
			// product of its two edges divided by their lengths.
			for (Point2d[] p : new Point2d[][] { { a, b, c }, { b, c, a }, { c, a, b } })
				minAngle = Math.min(minAngle, Math.toDegrees(Math.acos(
						((p[1].x - p[0].x) * (p[2].x - p[0].x) + (p[1].y - p[0].y) * (p[2].y - p[0].y))
								/ p[0].distance(p[1]) / p[0].distance(p[2]))));
		}
		// The outer square's 16 minus the hole's 4 leaves 12.
		assertEquals(12, total, 1e-9);
		assertTrue(minAngle >= Mesh.DEF_MIN_ANGLE - 1e-6, "min angle " + minAngle);

		// neighbors never share a display color
		for (int t = 0; t < out.adjTris.length; t++)
			if (out.adjTris[t] >= 0)
				assertNotEquals(out.colors[t / 3], out.colors[out.adjTris[t]]);
		// constrained edges: the 16 boundary units, split by refinement
		double len = 0;
		for (int e = 0; e < out.edges.length; e += 2)
			len += out.points[out.edges[e]].distance(out.points[out.edges[e + 1]]);
		// The outer perimeter of 16 plus the hole's perimeter of 8; splitting edges during
		// refinement leaves the summed length unchanged.
		assertEquals(16 + 8, len, 1e-9);

		// point location over the output
		assertEquals(-1, mesh.findOutputTriangle(2, 2));
		int t = mesh.findOutputTriangle(0.5, 2);
		assertTrue(t >= 0);

		// one Voronoi cell per vertex, each cell's sides matched by their neighbors
		VoronoiInfo v = mesh.getVoronoiOutput();
		assertEquals(out.points.length, v.polys.length);
		// Adjacency must be symmetric: if cell i lists n, then cell n lists i; negative entries
		// are skipped.
		for (int i = 0; i < v.adjPolys.length; i++)
		{
			// Copied to a final local so the lambda below can capture it.
			final int cell = i;
			for (int n : v.adjPolys[i])
				if (n >= 0)
					assertTrue(java.util.Arrays.stream(v.adjPolys[n]).anyMatch(k -> k == cell));
		}
	}
}
