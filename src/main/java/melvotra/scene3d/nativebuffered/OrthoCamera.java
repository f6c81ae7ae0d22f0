/*
 * Orthographic camera built on Camera that keeps its world height on the native side through
 * Native.manager. It moves points along the view direction to a reference depth and maps view
 * depth to a 0 to 1 screen depth. In reset it refits position and height to a bounding box. The
 * view vector is the same for every point. capture packs the shared camera state and an
 * OrthoCamera$FrustumRecord into a CameraRecord, and apply restores both.
 */
package melvotra.scene3d.nativebuffered;

import java.util.function.Function;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

public class OrthoCamera extends Camera
{
	private static final long serialVersionUID = -7524237236602108310L;

	/**
	 * Called from createCopyCam, which then fills the copy from this camera.
	 */
	private OrthoCamera() {}
	public OrthoCamera(Point3d position, Point3d reference, Vector3d upVector,
					   double zoom, double minZoom, double dHeight)
	{
		super(position, reference, upVector, zoom, minZoom);
		this.setWorldHeight(dHeight);
	}

	protected OrthoCamera(Integer type, long key) { super(type, key); }
	@Override public Class resolveNativeClass() { return OrthoCamera.class; }

	@Override
	public Camera createCopyCam() {
		final OrthoCamera copy = new OrthoCamera();
		copy.setCopyCam(this);
		return copy;
	}

	public void setWorldHeight(double worldHeight)
	{
		Native.manager.execMethod(OrthoCamera.class, this, OrthoCamera$Methods.setHeight, worldHeight);
	}
	public double getWorldHeight()
	{
		return Native.manager.exec(OrthoCamera.class, this, OrthoCamera$Methods.getHeight, ABufferedNativeStream::readDouble);
	}

	@Override
	protected Point3d constrainPointToView(Point3d pt, Point3d referenceZ) {
		final Point3d position = getPosition();
		final Vector3d viewVector = getViewVector();

		// The dot products below give depths along the view only because this vector is unit
		// length.
		viewVector.normalize();
		final Vector3d vP1 = new Vector3d();
		vP1.sub(pt, position);
		final double camSpecDepth = viewVector.dot(vP1);

		final Vector3d vP2 = new Vector3d();
		vP2.sub(referenceZ, position);
		final double refSpecDepth = viewVector.dot(vP2);

		// Example: pt 5 deep and referenceZ 3 deep give referenceZ moved 2 units along the view,
		// so the result has referenceZ's sideways position and pt's depth.
		final double dOfst = camSpecDepth - refSpecDepth;
		final Point3d newPt = new Point3d(viewVector);
		newPt.scale(dOfst);
		newPt.add(referenceZ);
		return newPt;
	}

	@Override
	protected double calcScreenZValue(double z) {
		// With near 1, far 11 and z -6: scale -0.2, offset -1.2, so z becomes 0 and 0.5 is returned.
		final double depthInv = 1.0 / (getFarClip() - getNearClip());
		// Equal near and far clips make depthInv infinite.
		final double orthoScale = -2.0 * depthInv;
		final double orthoOfst  = -(getFarClip() + getNearClip()) * depthInv;
		z = orthoScale * z + orthoOfst;
		// Shifts the -1 to 1 range into 0 to 1, so a view z of minus near gives 0 and minus far
		// gives 1.
		return 0.5 * z + 0.5;
	}

	/**
	 * World height serves as the subject size, whereas PerspectiveCamera uses FOV times distance.
	 */
	@Override
	public double getSubjectSize() { return getWorldHeight(); }

	@Override
	protected void reset(Vector3d viewDirection, Vector3d upVector, AABox bounds, int width, int height, boolean forceNeighborhoodSize)
	{
		// The base reset runs first, so the values set below are the final ones.
		super.reset(viewDirection, upVector, bounds, width, height, forceNeighborhoodSize);

		final Point3d minPt = bounds.getMin();
		final Point3d maxPt = bounds.getMax();
		final Point3d center = Util3D.getMidPoint(minPt, maxPt);
		final Vector3d viewVec = Util3D.normalize(viewDirection);
		final Vector3d boundsDiagonal = Util3D.vector(minPt, maxPt);

		final double orthoHeight;
		// A zero-sized viewport or forceNeighborhoodSize skips the aspect fit and avoids dividing
		// by a zero width. The diagonal plus 5% is used instead, e.g. 5 gives 5.25.
		if (0 == width || 0 == height || forceNeighborhoodSize)
			orthoHeight = boundsDiagonal.length() * 1.05;
		else
		{
			// The corners are taken into the local frame of the plane through the center with the
			// view vector, following the comment below.
			final Matrix4d xformWorldToLocal =
				Util.getWorldToLocalXform(new Plane3d(viewVec, center));
			final Point3d[] corners = bounds.getVerts(false);
			// transform overwrites each vertex in place, so corners then holds local coordinates.
			for (final Point3d vert : corners) xformWorldToLocal.transform(vert);

			// Bounds of the verts in the view-plane's local space:
			final AABox localBounds = new AABox(corners);
			final Vector3d localDiagonal = Util3D.vector(localBounds.getMin(), localBounds.getMax());
			final double heightWidthRatioLocal = localDiagonal.y / localDiagonal.x;
			// Example: a local extent of 4 by 2 (ratio 0.5) in an 800 by 600 view (ratio 0.75) is
			// limited by width, so the height is 1.1 * 4 * 0.75 = 3.3.
			final double heightWidthRatioView = (double)height / (double)width;
			// Fit the limiting dimension and pad it by 10%:
			orthoHeight = 1.1 *
				(heightWidthRatioLocal >= heightWidthRatioView ? localDiagonal.y :
				localDiagonal.x * heightWidthRatioView);
		}

		// The camera backs off from the center by 55% of the diagonal, e.g. 2.75 for a diagonal of
		// 5.
		final double distOfBoundsDiagonal =
			0.5 * boundsDiagonal.length() * 1.1;
		final Point3d cameraPosition = new Point3d();
		// scale then sub gives position = center - viewVec * distance, so the camera looks along
		// viewDirection toward the center.
		cameraPosition.scale(distOfBoundsDiagonal, viewVec);
		cameraPosition.sub(center, cameraPosition);

		// Height, position, up and reference are all sent before fitClipping runs, and markDirty
		// comes last.
		setWorldHeight(orthoHeight);
		setPosition(cameraPosition);
		setUpVector(upVector);
		setReference(center);
		fitClipping(bounds);
		markDirty();
	}

	/**
	 * Parallel projection, so the point does not change the view vector.
	 */
	@Override
	public Vector3d getViewVector(Point3d unused)
	{
		return getViewVector();
	}
	@Override
	public Function<Point3d, Vector3d> getViewVectorFunction()
	{
		// The vector is read once, so the returned function keeps giving that vector even after
		// the camera moves.
		final Vector3d viewVector = getViewVector();
		return pt -> viewVector;
	}

	@Override
	public CameraRecord capture()
	{
		return new CameraRecord(getPosition(), getReference(), getUpVector(),
			getZoom(), getZoomLoc(), getNearClip(), getFarClip(),
			new OrthoCamera$FrustumRecord(getWorldHeight()));
	}
	@Override
	public void apply(CameraRecord data)
	{
		// Shared state is restored first. World height changes only when the record carries an
		// orthographic frustum, so any other frustum leaves it as it was.
		super.apply(data);
		if (data.frustum instanceof OrthoCamera$FrustumRecord)
			setWorldHeight(((OrthoCamera$FrustumRecord)data.frustum).worldHeight);
	}
}
