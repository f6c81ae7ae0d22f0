/*
 * The single identity transform. Every operation short-cuts: matrices come from the shared
 * identity constant, concatenation returns the other operand, the inverse is itself, and its
 * transformer leaves tuples untouched. The private constructor and readResolve keep exactly one
 * instance, even after deserialization.
 */
package melvotra.geometry.objs.transform;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;

public class IdentityXform implements Serializable, ITransform {

	private static final long serialVersionUID = 1L;
	public static final IdentityXform INSTANCE = new IdentityXform();

	private IdentityXform() {
	}

	@Override
	public boolean equals(Object obj) {
		// Reference equality is enough because the private constructor and readResolve allow only
		// INSTANCE.
		return obj == this;
	}

	@Override
	public int hashCode() {
		return 0xFE23498F;
	}

	private Object readResolve() throws ObjectStreamException {
		return INSTANCE;
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// With writeable false the shared constant is returned and must not be modified.
		return writeable ? new Matrix4d(GeomConstants.IDENTITY4d) : GeomConstants.IDENTITY4d;
	}

	@Override
	public Matrix4d toVectorMatrix(boolean writeable) {
		return toMatrix(writeable);
	}

	@Override
	public ITransform concatenate(ITransform other) {
		// Identity is neutral in composition, so the other operand is returned unchanged.
		return other;
	}

	@Override
	public ITransform invert() {
		return this;
	}

	@Override
	public boolean isInvertible() {
		return true;
	}

	@Override
	public ITransformer getTransformer() {
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
			}

			@Override
			public Point3d transformNew(Point3d point) {
				// Returns the argument itself, not a copy as the default transformNew does, so
				// changing the result also changes the input.
				return point;
			}

			@Override
			public void transform(Vector3d vector) {
			}

			@Override
			public Vector3d transformNew(Vector3d vector) {
				return vector;
			}
		};
	}

	@Override
	public boolean isIdentity() {
		return true;
	}

	@Override
	public String toString() {
		return "Identity";
	}
}
