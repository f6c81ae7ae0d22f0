/*
 * Being a functional interface, a rule can be passed as a lambda over the fill level and one
 * sample centroid of the region.
 */
package melvotra.delaunay;

import javax.vecmath.Point2d;

/**
 * Decides, for a region of triangles enclosed by the same number of constraint rings (its fill
 * level), whether it lies outside the result; centroid is that of the region's first triangle.
 */
@FunctionalInterface
public interface TriangulateFilter
{
	boolean filter(int fillLevel, Point2d centroid);
}
