/*
 * Defines a 3D curve over t in [0, 1], with point, tangent, nearest-parameter and plane-crossing
 * queries, and ways to carry it into another 3D frame or down to 2D. trim has a default that wraps
 * this curve in a TrimmedCurve3D, so every implementation gets trimming without code of its own.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A 3D curve by a parameter t, from get(0) to get(1).
 */
public interface IParametric3D
{
	Point3d get(double t);

	/** Derivative direction at t (not normalized). */
	Vector3d getTangent(double t);

	/** Parameter of the curve point nearest pt. */
	double getClosestT(Point3d pt);

	/** Parameters where the curve meets the plane (within tol). */
	double[] getIsects(Plane3d plane, double tol);

	double length();

	boolean isLinear();

	boolean isFinite();

	IParametric3D transform(Matrix4d m);

	/** The curve projected onto the plane, then taken to 2D by flatten (z dropped). */
	IParametric2D projectToPlane(Plane3d plane, Matrix4d flatten);

	/** The curve taken to 2D by m (z dropped). */
	IParametric2D transform2D(Matrix4d m);

	/** The same curve run from get(1) to get(0). */
	IParametric3D reverse();

	/** The part from t1 to t2 (reversed when t2 < t1), as a curve from 0 to 1. */
	default IParametric3D trim(double t1, double t2)
	{
		return new TrimmedCurve3D(this, t1, t2);
	}
}
