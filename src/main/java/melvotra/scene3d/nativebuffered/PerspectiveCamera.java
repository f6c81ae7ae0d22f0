/*
 * Perspective camera built on Camera that keeps its field of view, in radians, on the native side
 * through Native.manager. It remembers the last FOV set so reset can resend it before fitting a
 * bounding sphere into the view. View vectors run from the camera position to each point. Screen
 * depth is nonlinear between the clips. capture and apply carry the FOV in a
 * PerspectiveCamera$FrustumRecord.
 */
package melvotra.scene3d.nativebuffered;

import java.util.function.Function;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Util3D;
import melvotra.io.nativexfer.ABufferedNativeStream;
import melvotra.io.nativexfer.Native;

public class PerspectiveCamera extends Camera
{
	private static final long serialVersionUID = -4132473905755751210L;

	/**
	 * Called from createCopyCam, which then fills the copy from this camera.
	 */
	private PerspectiveCamera() {}
	public PerspectiveCamera(Point3d position, Point3d reference, Vector3d upVector,
							 double zoom, double minZoom, double fovDegrees)
	{
		super(position, reference, upVector, zoom, minZoom);
		// The constructor takes degrees but stores and sends radians, e.g. 60 becomes about 1.047.
		d_resetFovRad = Math.toRadians(fovDegrees);
		setFOV(d_resetFovRad);
	}

	protected PerspectiveCamera(Integer type, long key) { super(type, key); }
	@Override public Class resolveNativeClass() { return PerspectiveCamera.class; }

	@Override
	public Camera createCopyCam() {
		final PerspectiveCamera copy = new PerspectiveCamera();
		copy.setCopyCam(this);
		return copy;
	}

	private static final double s_maxFOVRad = 2.9845130209103035;
	private static final double s_minFarClip = 10000.0;
	private static final double s_maxNearClip = 0.1;
	/**
	 * Each setFOV call overwrites this, apply included, so reset resends the last FOV set rather
	 * than the constructor's.
	 */
	private double d_resetFovRad;

	public void setFOV(double radians)
	{
		d_resetFovRad = radians;
		Native.manager.execMethod(PerspectiveCamera.class, this, PerspectiveCamera$Methods.setFOV, radians);
	}
	public double getFOV()
	{
		return Native.manager.exec(PerspectiveCamera.class, this, PerspectiveCamera$Methods.getFOV, ABufferedNativeStream::readDouble);
	}

	protected double getMinZoom()
	{
		return 0.25;
	}

	@Override
	protected Point3d constrainPointToView(Point3d pt, Point3d referenceZ) {
		// Transform to view-space, ignore z and force it to our reference point
		// in this space:
		final Point3d vPt = worldToView(pt);
		final Point3d vRef = worldToView(referenceZ);
		// The result keeps the reference's view-space x and y and takes pt's depth.
		vRef.z = vPt.z;
		return viewToWorld(vRef);
	}

	@Override
	protected double calcScreenZValue(double z) {
		// With near 1, far 11: z 1 gives 0 and z 11 gives 1. A z of zero divides by
		// zero and gives a non-finite result.
		double depthOff = z;
		// Equal near and far clips make depthInv infinite.
		final double depthInv = 1.0 / (getFarClip() - getNearClip());
		final double perspScale = -2 * getNearClip() * getFarClip() * depthInv;
		final double perspOff = -(getFarClip() + getNearClip()) * depthInv;
		// The mapping is nonlinear: with near 1 and far 11, a z of 2 already gives 0.55.
		z = -(perspOff - perspScale / depthOff);
		return 0.5 * z + 0.5;
	}

	@Override
	public AABox ensureValidForReset(AABox b, double minSize)
	{
		// Delegates to the box with a fixed 1e-6 second argument.
		return b.ensureValidSize(minSize, 1e-6);
	}

	/**
	 * FOV in radians times the distance, e.g. 0.5 at a distance of 10 gives 5.
	 */
	@Override
	public double getSubjectSize() { return getFOV() * getDistance(); }

	@Override
	protected void reset(Vector3d viewDirection, Vector3d upVector, AABox bounds, int width, int height, boolean forceNeighborhoodSize)
	{
		super.reset(viewDirection, upVector, bounds, width, height, forceNeighborhoodSize);

		final double viewVectorToUpAngle = viewDirection.angle(upVector);
		// Checks that view and up are perpendicular within 1e-4 radians, but only when assertions
		// are enabled.
		assert Math.abs(viewVectorToUpAngle - Math.PI * 0.5) <= 1e-4;
		// Resends the remembered FOV before getFOV is read below.
		setFOV(d_resetFovRad);
		final double radius = bounds.getMin().distance(bounds.getMax()) * 0.5;
		final Point3d center = new Point3d();
		center.add(bounds.getMin(), bounds.getMax());
		center.scale(0.5);
		// Distance at which a sphere of this radius fits the FOV: radius 5 with a 60-degree FOV
		// gives 5 / sin(30°) = 10.
		final double distCenterToPosition = radius / Math.sin(getFOV() * 0.5);

		final Vector3d offOfst = new Vector3d(viewDirection);
		offOfst.normalize();
		offOfst.scale(distCenterToPosition);
		final Point3d newPosition = new Point3d();
		// Center minus the unit view direction times that distance, so the camera looks along
		// viewDirection at the center.
		newPosition.sub(center, offOfst);

		setPosition(newPosition);
		setReference(center);
		setUpVector(upVector);
		// Clipping is fitted once position, reference and up are set, and markDirty comes last.
		fitClipping(bounds);
		markDirty();
	}

	@Override
	public Vector3d getViewVector(Point3d pt)
	{
		// Runs from the camera to pt and is not normalized, so its length is the distance to pt.
		final Vector3d vec = new Vector3d();
		vec.sub(pt, getPosition());
		return vec;
	}
	@Override
	public Function<Point3d, Vector3d> getViewVectorFunction()
	{
		// The position is read once, so later camera moves do not affect the returned function.
		final Point3d position = getPosition();
		return pt -> Util3D.vector(position, pt);
	}

	@Override
	public CameraRecord capture()
	{
		return new CameraRecord(getPosition(), getReference(), getUpVector(),
			getZoom(), getZoomLoc(), getNearClip(), getFarClip(),
			new PerspectiveCamera$FrustumRecord(getFOV()));
	}
	@Override
	public void apply(CameraRecord rec)
	{
		// Shared state is restored first. The FOV changes only when the record carries a
		// perspective frustum, and that also replaces the FOV that reset uses.
		super.apply(rec);
		if (rec.frustum instanceof PerspectiveCamera$FrustumRecord)
			setFOV(((PerspectiveCamera$FrustumRecord)rec.frustum).fov);
	}
}
