/*
 * Pickable that offers snap lines through origin along each given axis, by default the three world
 * axes; only ray picks report them, since box picks and getAll add nothing.
 */
package melvotra.scene3d.picking;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.LineSeg;
import melvotra.geometry.search.ITest;

public class OrthoSnap implements IPickable
{
	public final Point3d origin;
	public final Vector3d[] axes;
	
	public OrthoSnap(Point3d origin) {
		this(origin, GeomConstants.VEC3D_XPOS,GeomConstants.VEC3D_YPOS,GeomConstants.VEC3D_ZPOS);
	}
	public OrthoSnap(Point3d origin,Vector3d... axes)
	{
		this.origin = origin;
		this.axes = axes;
	}
	
	public void pickPoints(IIsectCollector accept, IIsectFilter filt,
			Point3d elem, Vector3d norm, double maxT, ITest<AABox> box)
	{
		// Each axis becomes a fresh LineConstraint used as the pick object, so the filter and
		// collector see the line rather than this snap.
		for (Vector3d axis : axes)
		{
			//line subset of snap... do I need to care?
			final LineConstraint pc = new LineConstraint(origin, axis);
			if (filt.acceptPickObject(pc) && filt.acceptGeomType(pc, GeomType.EDGE)) {
				// The hit is the point on the axis line closest to the pick ray; t[1] may be
				// negative, so the line extends both ways, and the primitive passed on is the
				// segment from origin to origin plus axis.
				final double t[]=Inter3D.lineLineProximityT(elem, norm, origin, axis, 1e-09);
				if (t != null) accept.addInfinite(pc, Util3D.linePoint(origin, axis, t[1]), GeomType.EDGE, new LineSeg(origin, Util3D.add(origin, axis)));

			}
		}
	}
	public void pickBox(IBoxCollector accept, IIsectFilter filt,
			ConvexHull box) {}
	@Override
	public void getAll(Consumer<Object> accept, IIsectFilter filt) {}
}
