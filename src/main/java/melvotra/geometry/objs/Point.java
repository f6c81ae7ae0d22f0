/*
 * A vertex primitive holding one location in the final field loc. Equality and hashing follow that
 * location. Transforms and optimization return a new Point only when the location changes, and
 * both pick methods report the vertex at index 0. It also supplies exactly one drag handle through
 * generateManipHandles.
 */
package melvotra.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

public class Point extends APrimitive implements IManipulatable, IPrimitive
{
	private static final long serialVersionUID = 1L;
	
	public final Point3d loc;
	
	public Point(Point3d pt)
	{
		loc = pt;
	}
	
	public Point newPoint(Point3d pt)
	{
		return new Point(pt);
	}

	@Override
	public Point optimize(IPointOptimizer optimizer)
	{
		Point3d opt = optimizer.getExisting(loc);
		if(opt != loc) // NOT .equals()! the point NEW is what we are saving, if already existing so be it
			return newPoint(opt);
		return this;
	}
	
	@Override
	public int hashCode()
	{
		// Offsets the hash of loc by a fixed constant, which stays consistent with equals because
		// equals compares only loc.
		return 65087 + loc.hashCode();
	}
	
	@Override
	public boolean equals(Object o)
	{
		return o == this || ( o instanceof Point && ((Point)o).loc.equals(loc)  );
	}
	
	@Override
	public AABox getBoundingBox(AABox box)
	{
		box.add(loc);
		return box;
	}
	
	@Override
	public boolean getBakeTransform()
	{
		return true;
	}
	
	@Override
	public IDOF getDOF()
	{
		return IDOF.FREE;
	}
	
	@Override
	public IDOF getRetainingDOF()
	{
		return IDOF.FREE;
	}
	
	@Override
	public IPrimitive transform(TransformInfo info, int flags)
	{
		if(info.isIdentity())
			return this;
		// A non-identity transform is applied to loc and yields a new Point, so the receiver keeps
		// its location.
		return newPoint(Util3D.xform(info.getMatrix(), loc));
	}
	
	@Override
	public int getPrimType()
	{
		return 4;
	}

	@Override
	public void pickBox(Object parentID, IElemSource<Boolean> elem, IIsectFilter ft, ConvexHull hull, IBoxCollector ixIDs)
			throws CancelObjectPicking
	{
		// A box pick reports this vertex at index 0 only when vertices are accepted and loc lies
		// inside the hull within 1e-6.
		if(ft.acceptGeomType(parentID, GeomType.VERTEX))
			if(hull.contains(loc, 1e-6))
				ixIDs.addNonFace(parentID, 0, NO_ELEMENTS);
	}

	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter ft, Object parentID, IElemSource<Boolean> elementFilter, Point3d rayPt,
			Vector3d ray, double maxDist, ITest<AABox> cancel)
	{
		// A ray pick adds loc as a vertex candidate whenever vertices are accepted, with no
		// distance test at this level.
		if(ft.acceptGeomType(parentID, GeomType.VERTEX))
			collector.addNonFace(parentID, loc, GeomType.VERTEX, /*ix*/0, NO_ELEMENTS);
	}

	@Override
	public void generateManipHandles(Consumer<? super IHandle> handleConsumer)
	{
		handleConsumer.accept(new Point$Handle(this));
	}
}
