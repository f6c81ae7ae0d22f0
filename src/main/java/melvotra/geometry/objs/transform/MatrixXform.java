/*
 * Wraps an arbitrary 4×4 matrix and applies points with it and vectors with its inverse transpose.
 * The matrix is held by reference and handed out directly when a read-only matrix is requested.
 * Two MatrixXform objects merge into one product at once; other kinds fall back to the default
 * composition.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.GeomConstants;

public class MatrixXform implements ITransform {

	static final long serialVersionUID = 1;
	public final Matrix4d xform;

	public MatrixXform(Matrix4d xform) {
		this.xform = xform;
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// The non-writeable path returns the field itself, so the caller shares this matrix.
		return writeable ? new Matrix4d(xform) : xform;
	}

	@Override
	public ITransform concatenate(ITransform other) {
		if (other instanceof MatrixXform) {
			// A copy is multiplied so this transform stays unchanged; the product this·other means
			// other acts first.
			Matrix4d m = toMatrix(true);
			m.mul(((MatrixXform) other).xform);
			return new MatrixXform(m);
		}
		return ITransform.super.concatenate(other);
	}

	@Override
	public ITransform invert() throws NoninvertibleTransformException {
		Matrix4d m = toMatrix(true);
		// Matrix4d.invert throws an unchecked exception on a singular matrix; it is turned into
		// the checked exception the contract declares.
		try {
			m.invert();
		} catch (Throwable t) {
			throw new NoninvertibleTransformException(
					Intl.intl("Non-invertible transform matrix."));
		}
		return new MatrixXform(m);
	}

	@Override
	public boolean isInvertible() {
		try {
			// Invertibility is found by performing a full inversion and discarding the result.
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
		Matrix4d vectorXform = this.toVectorMatrix(false);
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
				xform.transform(point);
			}

			@Override
			public void transform(Vector3d vector) {
				vectorXform.transform(vector);
			}
		};
	}

	@Override
	public boolean isIdentity() {
		// The comparison is element by element and exact, so a matrix that differs from identity
		// only by rounding does not count.
		return xform.equals(GeomConstants.IDENTITY4d);
	}

	@Override
	public String toString() {
		return String.format("Matrix: %s", xform.toString());
	}
}
