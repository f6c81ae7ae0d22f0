/*
 * Old camera record kept for reading serialized data. On deserialization it converts itself into
 * the current CameraRecord type.
 */
package melvotra.legacy.v11.scene3d.nativebuffered;

import java.io.ObjectStreamException;
import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.scene3d.nativebuffered.PerspectiveCamera$FrustumRecord;

public class CameraRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	public Point3d loc;
	public Point3d ref;
	public Vector3d up;
	public double zoom;
	public Point2d zoomLoc;
	public double near;
	public double far;
	public double extra;
	/**
	 * Copies each field straight across and wraps the lone extra value in a
	 * PerspectiveCamera$FrustumRecord for the new constructor.
	 */
	private Object readResolve() throws ObjectStreamException {
		return new melvotra.scene3d.nativebuffered.CameraRecord(loc, ref, up, zoom, zoomLoc, near, far, 
				new PerspectiveCamera$FrustumRecord(extra));
    }
}
