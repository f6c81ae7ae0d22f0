/*
 * Declares what a rendering context offers for picking: begin and end bracket a pick, pickPoints
 * and pickBox run ray and box picks over an IPickable scene, and the remaining queries report
 * visibility, wireframe, occlusion and ordering of objects per pick configuration. The static
 * findAdditionalSnaps adds synthetic snap targets to a search result around a base point: an
 * OrthoSnap along the world axes, plus a PolarSnap fan when the camera is orthographic and a
 * sketch plane is allowed.
 */
package melvotra.scene3d.picking;

import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.search.Containment;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.nativebuffered.Camera;
import melvotra.scene3d.nativebuffered.OrthoCamera;

/*pick from a rendering context (where picking is related to 'visible' objects)*/
public interface IPickSession
{
	public boolean isActive();
	
	public void begin();
	public void end();
	
	public IPickConfig[] getPickConfigs();
	
	public void pickPoints(IPickable scene, IIsectCollector col, IIsectFilter filt,
		Point3d rayO, Vector3d rayDir, double maxT, ITest<AABox> search
	);
	public void pickBox(IPickable scene, IBoxCollector col, IIsectFilter filt, ConvexHull box);
	
	public boolean isVisible(IPickConfig config, Object obj);
	
	public boolean isWireframe(IPickConfig configs, Object obj);
	
	public boolean isOcclusionTarget(Object obj, boolean translucentOK);
	public boolean isOcclusionSource(Object obj);
	
	public int compare(Object p1, Object p2);
	
	public static void findAdditionalSnaps(final ITest<AABox> box, IResult<IPickable> res,
		final Camera cam, final boolean noSketchPlane, final Supplier<Point3d> base
	)
	{
		final boolean orthoSnaps = (cam instanceof OrthoCamera) && !noSketchPlane;
		final boolean basicSnaps = true;
		
		if (!orthoSnaps && !basicSnaps) return;
		final Point3d d_base = base.get();
		// A null base point adds no snap targets at all.
		if (null == d_base) return;
		
		if (basicSnaps) {
			res.mark(new OrthoSnap(d_base), Containment.INTERSECTS);
		}
		if (orthoSnaps) {
			final Vector3d viewNorm, refDir;
			if (cam instanceof OrthoCamera) {
				final OrthoCamera oc = (OrthoCamera) cam;
				// The fan turns about the reversed, normalized view vector and starts from the
				// camera's right vector, so its spokes lie in the screen plane, one every 15
				// degrees.
				viewNorm = oc.getViewVector();
				viewNorm.normalize();
				viewNorm.negate();
				refDir = oc.getRightVector();
				refDir.normalize();
			} else {
				viewNorm = GeomConstants.VEC3D_ZPOS;
				refDir = GeomConstants.VEC3D_XPOS;
			}
			res.mark(
				new PolarSnap(
					d_base, viewNorm, refDir, Math.toRadians(15.0)
				), 
				Containment.INTERSECTS
			);
		}
	}
}
