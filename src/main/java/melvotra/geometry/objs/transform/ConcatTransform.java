/*
 * Composes two transforms so that the right one acts first and the left one second, which matches
 * the matrix product left × right. Matrix building, inversion, the invertibility and identity
 * checks and the transformer all delegate to both parts. Inversion swaps the order, because
 * (L·R)⁻¹ = R⁻¹·L⁻¹. Optimizing rebuilds the pair through concatenate, so type-specific merging
 * can collapse it into a single transform.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class ConcatTransform implements ITransform {
	static final long serialVersionUID = 1;
	public final ITransform left, right;

	public ConcatTransform(ITransform left, ITransform right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this
				|| (obj instanceof ConcatTransform && ((ConcatTransform) obj).left
						.equals(left) && ((ConcatTransform) obj).right
						.equals(right));
	}

	@Override
	public int hashCode() {
		// The hash sums the two part hashes, so swapping left and right gives the same hash, while
		// equals still tells the two orders apart.
		return 0xB89B23FA ^ (left.hashCode() + right.hashCode());
	}

	@Override
	public Matrix4d toMatrix(boolean writeable) {
		// The left matrix is requested writeable because mul changes it in place; without the copy
		// a shared matrix, such as the identity constant, would be altered. The right matrix is
		// only read.
		Matrix4d rslt = left.toMatrix(true);
		rslt.mul(right.toMatrix(false));
		return rslt;
	}

	@Override
	public ITransform invert() throws NoninvertibleTransformException {
		// For example, inverting a scale followed by a rotation gives the inverse rotation
		// followed by the inverse scale.
		return new ConcatTransform(right.invert(), left.invert());
	}

	@Override
	public boolean isInvertible() {
		return left.isInvertible() && right.isInvertible();
	}

	@Override
	public ITransform optimize() {
		// Each side is simplified first; a side that becomes IdentityXform then drops out through
		// concatenate, and two scales or two rotations merge into one object.
		return left.optimize().concatenate(right.optimize());
	}

	@Override
	public ITransformer getTransformer() {
		// Both transformers are built once, here, rather than on every point.
		ITransformer rightTransformer = right.getTransformer();
		ITransformer leftTransformer = left.getTransformer();
		// The right transform is applied first, then the left one.
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
				rightTransformer.transform(point);
				leftTransformer.transform(point);
			}

			@Override
			public void transform(Vector3d vector) {
				rightTransformer.transform(vector);
				leftTransformer.transform(vector);
			}
		};
	}

	@Override
	public boolean isIdentity() {
		return left.isIdentity() && right.isIdentity();
	}

	@Override
	public String toString() {
		StringBuilder rslt = new StringBuilder();
		rslt.append(left.toString());
		// The arrow shows data flowing from the right transform into the left one.
		rslt.append(" <- ");
		rslt.append(right.toString());
		return rslt.toString();
	}
}
