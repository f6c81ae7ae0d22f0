/*
 * Computes barycentric weights of a point against a 3D triangle by solving the normal equations
 * built from the edge vectors from corner a, which amounts to projecting the point onto the
 * triangle's plane. The dot products and their determinant are fixed in the constructor, and
 * create rejects near-degenerate triangles, so getParams never divides by a near-zero determinant.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Barycentric weights in a 3D triangle, worked out directly in 3D.
 */
public class BarycentricTriInterp3d implements Serializable, ITriInterpolator3d
{
	private static final long serialVersionUID = 1L;

	private final Point3d d_a;
	private final Vector3d d_ab, d_ac;
	private final double d_d00, d_d01, d_d11, d_den;

	private BarycentricTriInterp3d(Point3d a, Vector3d ab, Vector3d ac)
	{
		d_a = a;
		d_ab = ab;
		d_ac = ac;
		d_d00 = ab.dot(ab);
		d_d01 = ab.dot(ac);
		d_d11 = ac.dot(ac);
		d_den = d_d00 * d_d11 - d_d01 * d_d01;
	}

	/** The interpolator of triangle abc, or null when the triangle has no area. */
	public static BarycentricTriInterp3d create(Point3d a, Point3d b, Point3d c)
	{
		BarycentricTriInterp3d r = new BarycentricTriInterp3d(a, Util3D.vector(a, b), Util3D.vector(a, c));
		double scale = r.d_d00 * r.d_d11;
		// d_den equals |ab|^2 |ac|^2 times the squared sine of the angle at a, so this relative
		// test rejects triangles whose angle at a has a sine of about 1e-12 or less, whatever
		// their size; scale > 0 rejects zero-length edges.
		return (r.d_den > 1e-24 * scale && scale > 0) ? r : null;
	}

	@Override
	public double[] getParams(Point3d p)
	{
		Vector3d ap = Util3D.vector(d_a, p);
		double d20 = ap.dot(d_ab), d21 = ap.dot(d_ac);
		// Cramer's rule on the 2x2 system; e.g. p equal to b gives d20 = d00 and d21 = d01, so wb
		// = 1, wc = 0 and the weights are {0, 1, 0}.
		double wb = (d_d11 * d20 - d_d01 * d21) / d_den;
		double wc = (d_d00 * d21 - d_d01 * d20) / d_den;
		return new double[] { 1 - wb - wc, wb, wc };
	}

	@Override
	public double interpolate(double[] params, double valA, double valB, double valC)
	{
		return Util2D.interpolate(valA, valB, valC, params);
	}
}
