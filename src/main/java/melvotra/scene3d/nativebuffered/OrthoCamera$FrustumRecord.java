/*
 * Holds an orthographic camera's world height inside a CameraRecord. Records can be compared
 * exactly or within a tolerance, and blended toward another record.
 */
package melvotra.scene3d.nativebuffered;

import java.io.Serializable;

import melvotra.util.theUtil;

public class OrthoCamera$FrustumRecord implements Serializable, CameraRecord.IFrustumRecord
{
	private static final long serialVersionUID = 1L;
	/**
	 * Filled from getWorldHeight when OrthoCamera.capture builds a record.
	 */
	public final double worldHeight;
	public OrthoCamera$FrustumRecord(double dHeight) { worldHeight = dHeight; }
	@Override
	public boolean equals(Object o)
	{
		// Heights are compared with ==, so any difference at all makes the records unequal.
		return o == this || (o instanceof OrthoCamera$FrustumRecord && ((OrthoCamera$FrustumRecord)o).worldHeight == worldHeight);
	}
	@Override
	public boolean tolEquals(CameraRecord.IFrustumRecord o, double tol)
	{
		return o == this || (o instanceof OrthoCamera$FrustumRecord && theUtil.eq(worldHeight, ((OrthoCamera$FrustumRecord)o).worldHeight, tol));
	}
	@Override
	public CameraRecord.IFrustumRecord slerp(CameraRecord.IFrustumRecord other, double a)
	{
		// A frustum of another kind cannot be blended, so this record is returned unchanged.
		if (!(other instanceof OrthoCamera$FrustumRecord)) return this;
		// Only the height scalar is blended, using theUtil.lerp with factor a.
		return new OrthoCamera$FrustumRecord(theUtil.lerp(worldHeight, ((OrthoCamera$FrustumRecord)other).worldHeight, a));
	}
}
