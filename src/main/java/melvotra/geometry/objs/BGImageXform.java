/*
 * Maps 2D image coordinates into model space from an anchor pair and a reference segment a-b. The
 * image anchor is moved to the origin, rotated about z, scaled uniformly so that the image length
 * of a-b becomes distABModel, and then placed at the model anchor. toMatrix rebuilds the matrix on
 * each call, and both invert and isInvertible go through that matrix.
 */
package melvotra.geometry.objs;

import java.awt.geom.NoninvertibleTransformException;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util;
import melvotra.geometry.Util2D;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.IdentityXform;
import melvotra.geometry.objs.transform.MatrixXform;

public class BGImageXform implements ITransform {

	private static final long serialVersionUID = 1L;

	public final Point2d anchorImage;
	public final Point3d anchorModel;
	
	public final Point2d aImage, bImage;
	public final double distABModel;
	public final double abAngle; // angle, vector [1, 0] to image pt a-b
	
	public BGImageXform(Point2d anchorImage, Point3d anchorModel, Point2d aImage, Point2d bImage,
			double distABModel, double abAngle) {
		this.anchorImage = anchorImage;
		this.anchorModel = anchorModel;
		this.aImage = aImage;
		this.bImage = bImage;
		this.distABModel = distABModel;
		// NaN asks for the angle the image segment a-b already has, which makes the rotation in
		// toMatrix zero.
		this.abAngle = (Double.isNaN(abAngle)) ? Util2D.angle(new Vector2d(1, 0), Util2D.vector(aImage, bImage)) : abAngle;
	}

	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof BGImageXform)) {
			return false;
		}
		final BGImageXform that = (BGImageXform) obj;
		// Exact comparison of all six fields, with no tolerance on the doubles.
		return (this.anchorImage.equals(that.anchorImage)
				&& this.anchorModel.equals(that.anchorModel)
				&& this.aImage.equals(that.aImage)
				&& this.bImage.equals(that.bImage)
				&& this.distABModel == that.distABModel
				&& this.abAngle == that.abAngle
				);
	}
	
	@Override
	public Matrix4d toMatrix(boolean writeable) {
		final Matrix4d transform = new Matrix4d();
		transform.setIdentity();
		
		// A zero-length image segment or a zero model distance yields identity, which also keeps
		// getBackgroundImageScale from dividing by zero.
		if (isIdentity()) {
			return transform;
		}

		// Matrices are post-multiplied, so the rightmost step applies first. The image anchor goes
		// to the origin, then rotation, then scale, and finally translation to the model anchor.
		transform.setTranslation(new Vector3d(anchorModel.x, anchorModel.y, anchorModel.z));
		// TODO aspect ratio
		final double scale = getBackgroundImageScale(aImage, bImage, distABModel);
		transform.mul(Util.scaleMat(scale, scale, 1));
		transform.mul(Util.rotMat(0, 0, 1, getBGImageRotation(aImage, bImage, abAngle)));
		transform.mul(Util.translateMat(-anchorImage.x, -anchorImage.y, 0));
		return transform;
	}
	
	/**
	 * Model length per image unit. For example, a and b 200 units apart with len2 = 10 give 0.05.
	 */
	private static double getBackgroundImageScale(Point2d a, Point2d b, double len2) {
		return len2 / a.distance(b);
	}

	/**
	 * Subtracts the current angle of a-b from [1, 0] from the requested angle, so the rotation
	 * turns a-b onto rot.
	 */
	private static double getBGImageRotation(Point2d a, Point2d b, double rot) {
		final Vector2d v1 = new Vector2d(1, 0);
		final Vector2d v2 = Util2D.vector(a, b);
		return rot - Util2D.angle(v1, v2);
	}


	@Override
	public ITransform invert() throws NoninvertibleTransformException {
		// Delegates to MatrixXform, so a singular matrix surfaces as
		// NoninvertibleTransformException.
		return new MatrixXform(toMatrix(false)).invert();
	}

	@Override
	public boolean isInvertible() {
		// Tested by attempting inversion, so each call builds and inverts a matrix.
		try {
			invert();
			return true;
		}
		catch (NoninvertibleTransformException ex) {
			return false;
		}
	}


	@Override
	public ITransform optimize() {
		return isIdentity() ? IdentityXform.INSTANCE : this;
	}

	@Override
	public boolean isIdentity() {
		return this.aImage.equals(this.bImage) || distABModel == 0;
	}

	
}
