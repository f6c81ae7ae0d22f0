/*
 * Stores a rotation as a quaternion. Every constructor leads into the quaternion form, through
 * toQuat for axis-angle input. Angle and axis are recovered from the quaternion's w and vector
 * part. Two rotations compose by quaternion multiplication. The transformer rotates tuples with
 * the quaternion product directly, without building a matrix, and treats points and vectors alike,
 * since a rotation has no translation and is orthogonal.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;

public class RotateXform implements Serializable, ITransform {

	private static final long serialVersionUID = 1L;
	/**
	 * The field is final but the Quat4d is mutable; concatenate and invert copy it before changing
	 * anything.
	 */
	public final Quat4d rotation;

	public RotateXform(double x, double y, double z, double angle) {
		this(new AxisAngle4d(x, y, z, angle));
	}

	public RotateXform(AxisAngle4d aa) {
		this(toQuat(aa));
	}

	public RotateXform(Quat4d q) {
		rotation = q;
	}

	private static Quat4d toQuat(AxisAngle4d aa) {
		Quat4d rslt = new Quat4d();
		rslt.set(aa);
		return rslt;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this
				|| (obj instanceof RotateXform && ((RotateXform) obj).rotation
						.equals(rotation));
	}

	@Override
	public int hashCode() {
		return 0x239FA83 ^ rotation.hashCode();
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// A fresh matrix is built on each call, so it can be modified whatever writeable says.
		Matrix4d rslt = new Matrix4d();
		rslt.set(rotation);
		return rslt;
	}

	@Override
	public Matrix4d toVectorMatrix(boolean writeable) {
		// A rotation matrix is orthogonal, so its inverse transpose equals itself and the
		// inversion in the default method is skipped.
		return toMatrix(writeable);
	}

	@Override
	public TransformInfo getInfo() {
		return new TransformInfo(this, false);
	}

	public double getAngle() {
		// Example: 90° about z gives w = cos(45°) ≈ 0.7071, acos gives π/4, and doubling gives
		// π/2. The result lies between 0 and 2π.
		return 2 * Math.acos(rotation.w);
	}

	public Vector3d getAxis() {
		return getAxis(getAngle());
	}

	private Vector3d getAxis(double angle) {
		// The quaternion's vector part is the axis scaled by sin(angle / 2); when that is zero
		// the rotation is the identity and any unit axis describes it.
		double s = Math.sin(angle / 2);
		if (s == 0) {
			return new Vector3d(1, 0, 0);
		}
		// Continuing the example, the vector part is (0, 0, 0.7071), s ≈ 0.7071 and f ≈ 1.414,
		// giving the axis (0, 0, 1).
		double f = 1 / s;
		return new Vector3d(rotation.x * f, rotation.y * f, rotation.z * f);
	}

	public AxisAngle4d getAxisAngle() {
		double a = getAngle();
		// The angle is computed once and passed in, so it need not be recomputed for the axis.
		Vector3d ax = getAxis(a);
		return new AxisAngle4d(ax, a);
	}

	@Override
	public ITransform concatenate(ITransform other) {
		if (other instanceof RotateXform) {
			Quat4d q = new Quat4d(rotation);
			// The product is this·other, so other's rotation acts first, the same order
			// ConcatTransform uses.
			q.mul(((RotateXform) other).rotation);
			return new RotateXform(q);
		}
		return ITransform.super.concatenate(other);
	}

	@Override
	public ITransform invert() throws NoninvertibleTransformException {
		try {
			Quat4d i = new Quat4d(rotation);
			i.inverse();
			return new RotateXform(i);
		} catch (Throwable t) {
			throw new NoninvertibleTransformException(
					Intl.intl("Non-invertible rotation transform."));
		}
	}

	@Override
	public boolean isInvertible() {
		try {
			// Invertibility is found by attempting the inversion.
			this.invert();
		} catch (NoninvertibleTransformException e) {
			return false;
		}
		return true;
	}

	@Override
	public ITransform optimize() {
		if (isIdentity()) {
			return IdentityXform.INSTANCE;
		}
		return ITransform.super.optimize();
	}

	@Override
	public ITransformer getTransformer() {
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
				// The cast selects the private Tuple3d overload; without it the call would resolve
				// to this same method and recurse.
				transform((Tuple3d) point);
			}

			@Override
			public void transform(Vector3d vector) {
				transform((Tuple3d) vector);
			}

			// Rotates the tuple in place as q * v * conj(q)
			private void transform(Tuple3d rslt) {
				// The four temporaries form q·v, treating the tuple as a pure quaternion. Example:
				// for q = (0, 0, 0.7071, 0.7071) and v = (1, 0, 0), dpw = 0, dpi = 0.7071, dpj =
				// 0.7071 and dpk = 0.
				double dpw = -rotation.x * rslt.x - rotation.y * rslt.y
						- rotation.z * rslt.z;
				double dpi = rotation.w * rslt.x + rotation.y * rslt.z
						- rotation.z * rslt.y;
				double dpj = rotation.w * rslt.y - rotation.x * rslt.z
						+ rotation.z * rslt.x;
				double dpk = rotation.w * rslt.z + rotation.x * rslt.y
						- rotation.y * rslt.x;
				// Multiplying by conj(q) finishes the rotation. Because every input is already
				// stored in the temporaries, writing x before y and z is harmless. In the example,
				// x = 0.5 − 0.5 = 0, y = 0.5 + 0.5 = 1 and z = 0, so (1, 0, 0) becomes (0, 1, 0).
				rslt.x = dpw * -rotation.x + dpi * rotation.w - dpj
						* rotation.z + dpk * rotation.y;
				rslt.y = dpw * -rotation.y + dpi * rotation.z + dpj
						* rotation.w - dpk * rotation.x;
				rslt.z = dpw * -rotation.z - dpi * rotation.y + dpj
						* rotation.x + dpk * rotation.w;
			}
		};
	}

	@Override
	public boolean isIdentity() {
		// Only an exact w of 1 counts, so a rotation that is identity up to rounding stays a
		// RotateXform.
		return rotation.w == 1;
	}

	@Override
	public String toString() {
		Vector3d ax = getAxis();
		double a = getAngle();
		// The axis is shown as a vector and the angle in degrees.
		return String.format("Rotate: %s %s deg", ax,
				Double.toString(Math.toDegrees(a)));
	}
}
