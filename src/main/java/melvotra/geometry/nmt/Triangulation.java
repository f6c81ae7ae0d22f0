/*
 * Holds a triangle list over shared points: triangle k uses points[triangles[3k]],
 * points[triangles[3k+1]] and points[triangles[3k+2]].
 */
package melvotra.geometry.nmt;

/**
 * Triangles over a list of points: three point indices per triangle.
 */
public class Triangulation
{
	public final javax.vecmath.Point3d[] points;
	public final int[] triangles;

	public Triangulation(javax.vecmath.Point3d[] points, int[] triangles)
	{
		this.points = points;
		this.triangles = triangles;
	}
}
