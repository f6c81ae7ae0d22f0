/*
 * Provides static helpers that clamp parameters to a range, build translation, scale and rotation
 * matrices, and move between world space and a plane's local frame. getWorldToLocalXform and
 * getPlane both build on the frame that getLocalToWorldXform constructs.
 */
package melvotra.geometry;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * Matrix builders, plane frames and parameter clamping.
 */
public final class Util
{
	private Util() {}

	public static double clampT(double t, double lo, double hi)
	{
		return t < lo ? lo : (t > hi ? hi : t);
	}

	public static float clampT(float t, float lo, float hi)
	{
		return t < lo ? lo : (t > hi ? hi : t);
	}

	/** t clamped to [lo, hi] when it lies within eps of the range, NaN when farther out. */
	public static double clampTIfValid(double t, double lo, double hi, double eps)
	{
		// A value just outside the range is snapped back onto it, while a value farther out or NaN
		// is rejected. With eps 1e-6, t 1.0000001 gives 1 but t 1.1 gives NaN.
		if (Double.isNaN(t) || t < lo - eps || t > hi + eps)
			return Double.NaN;
		return clampT(t, lo, hi);
	}

	public static Matrix4d translateMat(double x, double y, double z)
	{
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		m.setTranslation(new Vector3d(x, y, z));
		return m;
	}

	public static Matrix4d scaleMat(double sx, double sy, double sz)
	{
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		m.m00 = sx;
		m.m11 = sy;
		m.m22 = sz;
		return m;
	}

	/** Rotation by angle (radians, counterclockwise) about the axis (x, y, z). */
	public static Matrix4d rotMat(double x, double y, double z, double angle)
	{
		Matrix4d m = new Matrix4d();
		m.setIdentity();
		m.setRotation(new AxisAngle4d(x, y, z, angle));
		return m;
	}

	/**
	 * The right-handed frame of a plane: local z is the plane's normal, the local origin the
	 * plane's point nearest the world origin. A plane with normal +z gives a pure translation.
	 */
	public static Matrix4d getLocalToWorldXform(Plane3d plane)
	{
		Vector3d z = plane.getNormal();
		z.normalize();
		// The reference axis is y unless the normal is nearly along y, in which case x is used, so
		// the cross product below never approaches zero.
		Vector3d ref = Math.abs(z.y) > 0.999999 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
		Vector3d x = Util3D.cross(ref, z);
		x.normalize();
		Vector3d y = Util3D.cross(z, x);
		Point3d o = plane.getPointOnPlane();
		// The columns are the local x, y and z axes and the origin. For a normal of +z, x comes
		// out as (1,0,0) and y as (0,1,0), so the rotation is the identity.
		return new Matrix4d(x.x, y.x, z.x, o.x, x.y, y.y, z.y, o.y, x.z, y.z, z.z, o.z, 0, 0, 0, 1);
	}

	/** The inverse of getLocalToWorldXform: world points to the plane's frame (plane at z = 0). */
	public static Matrix4d getWorldToLocalXform(Plane3d plane)
	{
		Matrix4d m = getLocalToWorldXform(plane);
		// the rotation part is orthonormal, so its inverse is its transpose
		Vector3d t = new Vector3d(m.m03, m.m13, m.m23);
		Matrix4d r = new Matrix4d(m);
		r.m03 = r.m13 = r.m23 = 0;
		r.transpose();
		r.transform(t);
		r.m03 = -t.x;
		r.m13 = -t.y;
		r.m23 = -t.z;
		return r;
	}

	/** The world plane of a frame's local z = 0 plane, facing its local +z. */
	public static Plane3d getPlane(Matrix4d localToWorld)
	{
		Point3d o = new Point3d();
		localToWorld.transform(o);
		// The local +z normal goes through the inverse transpose, so a frame that is scaled or
		// sheared still gives a correct plane normal.
		Matrix4d it = new Matrix4d(localToWorld);
		it.invert();
		it.transpose();
		Vector3d n = new Vector3d(0, 0, 1);
		it.transform(n);
		return new Plane3d(n, o);
	}
}
