/*
 * Public fields with no behaviour; polys and adjPolys are jagged, one row per cell, so cells may
 * differ in corner count.
 */
package melvotra.delaunay;

import javax.vecmath.Point2d;

/**
 * Output of {@link Mesh#getVoronoiOutput()}: the cells' corner points, one cell (indices into
 * points) per input vertex, and for each cell side the cell across it (-1 on the boundary).
 */
public class VoronoiInfo
{
	public Point2d[] points;
	public int[][] polys;
	public int[][] adjPolys;
}
