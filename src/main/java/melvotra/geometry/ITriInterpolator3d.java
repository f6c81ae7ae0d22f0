/*
 * Splits interpolation into two steps: getParams turns a point into corner weights once, and
 * interpolate can reuse those weights for any set of corner values.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;

/**
 * Interpolates values given at a 3D triangle's corners.
 */
public interface ITriInterpolator3d
{
	/** Weights of the corners for a point (projected onto the triangle's plane). */
	double[] getParams(Point3d p);

	double interpolate(double[] params, double valA, double valB, double valC);
}
