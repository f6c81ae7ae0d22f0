/*
 * Holds public arrays that the mesh fills. Optional arrays that were not asked for stay null.
 */
package melvotra.delaunay;

import javax.vecmath.Point2d;

/**
 * Output of a triangulation ({@link Mesh#getOutput(int)}): the points used, three point indices
 * per triangle, and, when asked for, per triangle its display color, the three adjacent output
 * triangles (-1 for none, side i running from corner i to corner i+1), and the constrained edges
 * as point index pairs with their edge ids.
 */
public class TriangulatorInfo
{
	public Point2d[] points;
	/**
	 * Triangle t uses the points at triangles[3t], triangles[3t+1] and triangles[3t+2].
	 */
	public int[] triangles;
	public int[] colors;
	public int[] adjTris;
	public int[] edges;
	public int[] edgeIds;
}
