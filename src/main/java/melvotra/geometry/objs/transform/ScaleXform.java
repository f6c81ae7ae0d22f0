/*
 * Scales about the origin by separate x, y and z factors. Points are multiplied component by
 * component. Direction vectors follow the inverse transpose, which means dividing for a
 * non-uniform scale. Two scales merge component by component, and inversion takes reciprocals but
 * refuses any zero factor.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;

public class ScaleXform implements Serializable, ITransform {

	private static final long serialVersionUID = 1L;
	public final double x, y, z;

	public ScaleXform(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this
				|| (obj instanceof ScaleXform && ((ScaleXform) obj).x == x
						&& ((ScaleXform) obj).y == y && ((ScaleXform) obj).z == z);
	}

	@Override
	public int hashCode() {
		// The component hashes are summed, so scales whose factors are permutations of each other
		// share a hash.
		return 0x239FA83 ^ (Double.hashCode(x) + Double.hashCode(y) + Double
				.hashCode(z));
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// A fresh matrix is built on each call, so it can be modified whatever writeable says.
		return new Matrix4d(x, 0, 0, 0, 0, y, 0, 0, 0, 0, z, 0, 0, 0, 0, 1);
	}

	@Override
	public Matrix4d toVectorMatrix(boolean writeable) {
		// For a uniform scale s, the inverse transpose is I/s, which has the same directions as
		// the plain matrix, so the plain matrix is used and the vectors are scaled by s. A
		// non-uniform scale goes through the default inversion; for example, (2, 1, 1) gives
		// diag(0.5, 1, 1).
		return x == y && y == z ? toMatrix(writeable) : ITransform.super
				.toVectorMatrix(writeable);
	}

	@Override
	public ITransform concatenate(ITransform other) {
		if (other instanceof ScaleXform) {
			// Example: (2, 3, 1) combined with (0.5, 1, 4) gives (1, 3, 4).
			return new ScaleXform(
					x * ((ScaleXform) other).x,
					y * ((ScaleXform) other).y,
					z * ((ScaleXform) other).z);
		}
		return ITransform.super.concatenate(other);
	}

	@Override
	public ITransform invert() throws NoninvertibleTransformException {
		// The zero check comes first; otherwise 1 / 0 would give an infinite factor with no error.
		if (!isInvertible()) {
			throw new NoninvertibleTransformException(
					Intl.intl("Non-invertible scale transform: contains 0 scaling factor."));
		}
		return new ScaleXform(1 / x, 1 / y, 1 / z);
	}

	@Override
	public boolean isInvertible() {
		return x != 0 && y != 0 && z != 0;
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
		// Vectors follow toVectorMatrix: a uniform scale multiplies them, a non-uniform one divides
		// (the inverse transpose), so normals stay perpendicular to the scaled surface.
		final boolean uniform = x == y && y == z;
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
				point.x *= x;
				point.y *= y;
				point.z *= z;
			}

			@Override
			public void transform(Vector3d vector) {
				if (uniform) {
					// All three factors are equal, so one scale call covers them.
					vector.scale(x);
				} else {
					// This divides by each factor, the diagonal of the inverse transpose. Example:
					// the vector (1, 1, 0) under the scale (2, 1, 1) becomes (0.5, 1, 0). A zero
					// factor makes the matching component infinite or NaN.
					vector.x /= x;
					vector.y /= y;
					vector.z /= z;
				}
			}
		};
	}

	@Override
	public boolean isIdentity() {
		// Only exact factors of 1 count, so near-unit scales stay as ScaleXform after optimize.
		return x == 1 && y == 1 && z == 1;
	}

	@Override
	public String toString() {
		return String.format("Scale: (%s, %s, %s)",
				Double.toString(x),
				Double.toString(y),
				Double.toString(z));
	}
}
