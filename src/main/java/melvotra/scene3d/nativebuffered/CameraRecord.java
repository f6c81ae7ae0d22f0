/*
 * Immutable snapshot of a camera: eye location, reference point, up vector, zoom, zoom location,
 * near and far distances, and a frustum record. The constructor copies the vecmath arguments, so
 * later changes to the caller's objects do not reach the record, but it keeps the frustum object
 * itself. slerp builds a new record between this one and another, and both records stay unchanged.
 * equals compares exactly, while tolEquals accepts small differences.
 */
package melvotra.scene3d.nativebuffered;

import java.io.Serializable;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util2D;
import melvotra.geometry.Util3D;
import melvotra.util.theUtil;

/**
 * Immutable.
 */
public class CameraRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Point3d  loc;
    public final Point3d  ref;
    public final Vector3d up;
    public final double   zoom;
    public final Point2d  zoomLoc;
    public final double   near;
    public final double   far;
    public final IFrustumRecord frustum;

    /**
     * Note: This does <em>not</em> save the viewport height & width properties.
     * 
     * Note: This <em>does</em> store the target zoom location.
     */
    public CameraRecord(Point3d loc, Point3d ref, Vector3d up, double zoom, Point2d zoomLoc, double near, double far, IFrustumRecord frustum) {
        this.loc     = new Point3d(loc);
        this.ref     = new Point3d(ref);
        this.up      = new Vector3d(up);
        this.zoom    =  zoom;
        this.zoomLoc = new Point2d(zoomLoc);

        this.near    =  near;
        this.far     =  far;
        this.frustum = frustum;
    }
    
    /**
     * Gives a new record part way from this one to other; the same a is passed to every per-field
     * interpolation, including the frustum's own slerp.
     */
    public CameraRecord slerp(CameraRecord other, double a) {
    	Point3d loc, ref;
   	 	// epsilonEquals checks each coordinate within 1e-9, so nearly identical reference points
   	 	// still count as shared and take the orbit path.
   	 	if(this.ref.epsilonEquals(other.ref, 1e-9)) { // same reference point: rotate around it, interpolating the distance
   	 		// With a shared reference point, the eye swings around it: the direction is
   	 		// spherically interpolated and the distance is interpolated separately, rather than
   	 		// moving the eye in a straight line.
   	 		Vector3d fromVec = Util3D.vector(this.loc, this.ref);
   	 		Vector3d toVec   = Util3D.vector(other.loc, other.ref);
   	 		double fromLen = fromVec.length();
   	 		double toLen   = toVec  .length();
   	 		
   	 		ref = other.ref;
   	 		Vector3d vec = Util3D.slerp(fromVec, toVec, a);
   	 		// The slerped direction is normalized before scaling, so its length comes only from
   	 		// the interpolated distance.
   	 		vec.normalize();
   	 		vec.scale(theUtil.lerp(fromLen, toLen, a));
   	 		loc = Util3D.sub(ref, vec);
    	 } else {
    		 // Different reference points: both eye and reference move along straight-line
    		 // interpolations.
    		 loc = Util3D.lerp(this.loc, other.loc, a);
    		 ref = Util3D.lerp(this.ref, other.ref, a);
    	 }
   	 	
        // Taking the cross of the view and up, then of that result and the view, removes the part
        // of up that lies along the view. For example, view (0,0,-1) and up (0,1,1) give (1,0,0),
        // then (0,1,0).
        Vector3d upSlerp = Util3D.slerp(this.up, other.up, a);
        
        // re-orthonormalize the up vector against the viewing direction
        Vector3d viewV = Util3D.vectorN(loc, ref);
        Vector3d normUpNS     = Util3D.cross(viewV, upSlerp);
        Vector3d normNoUpNorm = Util3D.cross(normUpNS, viewV);
        normNoUpNorm.normalize();
        
        return new CameraRecord(loc, ref, normNoUpNorm, theUtil.lerp(this.zoom, other.zoom  , a),
                                                        Util2D .lerp(this.zoomLoc, other.zoomLoc, a),
                                                        theUtil.lerp(this.near, other.near, a),
                                                        theUtil.lerp(this.far, other.far, a),
                                frustum.slerp(other.frustum, a));
    }

    /**
     * Doubles are compared with ==, so the values must match bit for bit in meaning, with no
     * tolerance; use tolEquals for interpolated or computed records.
     */
    @Override
    public boolean equals(Object obj) { // exact equality
        if (obj == this)             return true;
        if (!(obj instanceof CameraRecord)) return false;
        CameraRecord other = (CameraRecord) obj;
        return    this.zoom == other.zoom
               && this.near == other.near
               && this.far  == other.far
               && this.frustum.equals(other.frustum)
               && this.zoomLoc.equals(other.zoomLoc)
               && this.loc    .equals(other.loc)
               && this.ref    .equals(other.ref)
               && this.up     .equals(other.up);
    }
    
    /**
     * The same tol is applied to scalars, to the zoom location, to points, to the up vector and,
     * through the frustum's own tolEquals, to the frustum.
     */
    public boolean tolEquals(CameraRecord other, double tol) { // tolerance-based equality
        return    theUtil.eq(this.zoom, other.zoom, tol)
               && theUtil.eq(this.near, other.near, tol)
               && theUtil.eq(this.far , other.far , tol)
               && this.frustum.tolEquals(other.frustum, tol)
               && this.zoomLoc.epsilonEquals(other.zoomLoc, tol)
               && this.loc    .epsilonEquals(other.loc    , tol)
               && this.ref    .epsilonEquals(other.ref    , tol)
               && this.up     .epsilonEquals(other.up     , tol);
    }

    /**
     * Immutable.
     */
    public interface IFrustumRecord {
    	/**
    	 * Frustum implementations must compare by value, because CameraRecord.equals delegates to
    	 * this.
    	 */
    	@Override
    	public boolean equals(Object obj);
    	public boolean tolEquals(IFrustumRecord other, double tol);
    	
    	/**
    	 * Expected to return a new record and leave both inputs unchanged, matching how
    	 * CameraRecord.slerp uses it.
    	 */
    	public IFrustumRecord slerp(IFrustumRecord other, double a);
    }
}
