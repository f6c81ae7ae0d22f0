package melvotra.scene3d.tools.constraint;

import java.util.Collection;
import java.util.Collections;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.Util3D;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.IsectInfo;
import melvotra.util.Pair;

/**
 * Delegates ray snapping to another constraint and snaps points to a vertex
 * at a fixed offset from the source point.
 */
public class OffsetPointConstraint implements ISnapConstraint
{
	/**
	 * constraint used for ray snapping
	 */
	public final ISnapConstraint rayConstraint;

	/**
	 * offset added to snapped points
	 */
	public final Vector3d offset;

	public OffsetPointConstraint(ISnapConstraint rayConstraint, Vector3d offset)
	{
		super();
		this.rayConstraint = rayConstraint;
		this.offset = offset;
	}

	@Override
	public Pair<Point3d, Collection<IsectInfo>> snapRay(Runnable callback,
			Point3d rayStart, Vector3d rayEnd)
	{
		// Ray snapping ignores the offset and is handled entirely by the delegate.
		return rayConstraint.snapRay(callback, rayStart, rayEnd);
	}

	@Override
	public Collection<IsectInfo> snapPoint(Runnable snapChangeCallback,
			Point3d sourcePt)
	{
		// For example, source (1,2,3) with offset (0,0,5) gives the vertex (1,2,8).
		Point3d np = Util3D.add(sourcePt, offset);
		return Collections
				.singleton(new IsectInfo(GeomType.VERTEX, this, np));
	}

	@Override
	public Collection<IsectInfo> snapPoint(Runnable snapChangeCallback,
			Collection<IsectInfo> isects, Vector3d rayPt)
	{
		if(rayPt != null)
		{
			// When a ray point is given, the delegate decides the result and no offset is applied.
			return rayConstraint.snapPoint(snapChangeCallback, isects, rayPt);
		}

		// offset the first intersection point
		return snapPoint(snapChangeCallback, isects.iterator().next().isectPoint);
	}

	@Override
	public ISnapConstraint transform(Matrix4d m)
	{
		// The delegate and the offset are transformed by the same matrix, so the new instance
		// works in the transformed frame.
		return new OffsetPointConstraint(rayConstraint.transform(m),
				Util3D.xform(m, offset));
	}
}
