/*
 * Holds a perspective camera's field of view inside a CameraRecord. Records can be compared
 * exactly or within a tolerance, and blended toward another record.
 */
package melvotra.scene3d.nativebuffered;

import java.io.Serializable;

import melvotra.util.theUtil;

public class PerspectiveCamera$FrustumRecord implements Serializable, CameraRecord.IFrustumRecord
{
	private static final long serialVersionUID = 1L;
	/**
	 * Radians, filled from getFOV when PerspectiveCamera.capture builds a record.
	 */
	public final double fov;
	public PerspectiveCamera$FrustumRecord(double fov) { this.fov = fov; }
	@Override
	public boolean equals(Object o)
	{
		// Compares with ==, so any difference at all makes the records unequal.
		return o == this || (o instanceof PerspectiveCamera$FrustumRecord && ((PerspectiveCamera$FrustumRecord)o).fov == fov);
	}
	@Override
	public boolean tolEquals(CameraRecord.IFrustumRecord o, double tol)
	{
		return o == this || (o instanceof PerspectiveCamera$FrustumRecord && theUtil.eq(fov, ((PerspectiveCamera$FrustumRecord)o).fov, tol));
	}
	@Override
	public CameraRecord.IFrustumRecord slerp(CameraRecord.IFrustumRecord other, double a)
	{
		// A frustum of another kind cannot be blended, so this record is returned unchanged.
		if (!(other instanceof PerspectiveCamera$FrustumRecord)) return this;
		// Only the FOV scalar is blended, using theUtil.lerp with factor a.
		return new PerspectiveCamera$FrustumRecord(theUtil.lerp(fov, ((PerspectiveCamera$FrustumRecord)other).fov, a));
	}
}
