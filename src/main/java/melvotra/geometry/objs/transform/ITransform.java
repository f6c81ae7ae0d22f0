/*
 * Common contract for 3D transforms: a 4×4 matrix form, inversion, composition and a transformer
 * that changes points and direction vectors in place. The default methods derive everything from
 * toMatrix, so an implementation needs only the matrix, inversion and an identity test; the
 * concrete classes override defaults to skip matrix work. Points go through the matrix itself,
 * vectors through its inverse transpose.
 */
package melvotra.geometry.objs.transform;

import java.awt.geom.NoninvertibleTransformException;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.io.TeciLogging;

public interface ITransform extends Serializable {

	static final Logger LOGGER = Logger.getLogger(ITransform.class
			.getSimpleName());

	/**
	 * With writeable false an implementation may return a shared matrix, as IdentityXform and
	 * MatrixXform do, so callers must not modify it; with true the caller may change the result.
	 */
	Matrix4d toMatrix(boolean writeable);

	/**
	 * The inverse transpose keeps normals perpendicular to transformed surfaces. If inversion
	 * throws, the error is logged and the plain matrix is used instead.
	 */
	default Matrix4d toVectorMatrix(boolean writeable) {
		Matrix4d rslt = this.toMatrix(true);
		try {
			rslt.invert();
			rslt.transpose();
			return rslt;
		} catch (Throwable t) {
			TeciLogging.log(LOGGER, "Error while inverting transform", t);
			return this.toMatrix(writeable);
		}
	}

	/**
	 * An identity argument is dropped; otherwise the result applies other first and then this.
	 */
	default ITransform concatenate(ITransform other) {
		if (other.isIdentity()) {
			return this;
		}
		return new ConcatTransform(this, other);
	}

	ITransform invert() throws NoninvertibleTransformException;

	boolean isInvertible();

	default ITransform optimize() {
		return this;
	}

	default ITransformer getTransformer() {
		// Both matrices are computed once, when the transformer is created, and reused for every
		// call.
		Matrix4d xform = toMatrix(false);
		Matrix4d vxform = toVectorMatrix(false);
		return new ITransformer() {
			@Override
			public void transform(Point3d point) {
				xform.transform(point);
			}

			@Override
			public void transform(Vector3d vector) {
				vxform.transform(vector);
			}
		};
	}

	boolean isIdentity();

	default TransformInfo getInfo() {
		return new TransformInfo(this);
	}

	public interface ITransformer {
		default void transform(Point3d... points) {
			for (Point3d point : points) {
				transform(point);
			}
		}

		void transform(Point3d point);

		default Point3d transformNew(Point3d point) {
			Point3d rslt = new Point3d(point);
			transform(rslt);
			return rslt;
		}

		default void transform(Vector3d... vectors) {
			for (Vector3d vector : vectors) {
				transform(vector);
			}
		}

		void transform(Vector3d vector);

		default Vector3d transformNew(Vector3d vector) {
			Vector3d rslt = new Vector3d(vector);
			transform(rslt);
			return rslt;
		}
	}
}
