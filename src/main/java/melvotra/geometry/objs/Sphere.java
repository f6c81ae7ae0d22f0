/*
 * Represents a sphere face by its center point and radius. A transform maps the center and one
 * surface point through the matrix, and the distance between the two results becomes the new
 * radius. Optimize swaps in a shared center instance. Project moves any point onto the surface.
 * Transform, flipOrient and optimize return this when nothing changes, so callers can compare
 * references to detect a change.
 */
package melvotra.geometry.objs;

import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;

public class Sphere
    extends AFace
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The point is stored by reference, so optimize can replace it with an identical shared
     * instance.
     */
    public final Point3d    center;
    public final double radius;

    public Sphere(Point3d c, double r)
    {
        center = c;
        radius = r;
    }
    
    /** will return same instance if no changes are needed */
    @Override
    public Sphere transform(TransformInfo tinfo, int xopts)
    {
        if(tinfo.isIdentity()) return this;
        Matrix4d m = tinfo.getMatrix();
        Point3d cc = new Point3d(center);
        // The surface sample sits radius away from the center along +x. For a uniform scale by 2
        // with center (1,0,0) and r=1, cc becomes (2,0,0), rr becomes (4,0,0) and rd=2.
        Point3d rr = new Point3d(center.x + radius, center.y, center.z);
        m.transform(cc);
        m.transform(rr);
        double rd = rr.distance(cc);
        // Both checks are exact comparisons, so a matrix that leaves center and radius unchanged
        // yields the same instance.
        if(cc.equals(center) && rd == radius) return this;
        return new Sphere(cc, rd);
    }

    /** will return same instance if no changes are needed */
    @Override
    public Sphere flipOrient()
    {
        return this;
    }
    
    @Override
    public IFace optimize(IPointOptimizer optImpl)
    {
        Point3d optPt = optImpl.getExisting(center);
        // getExisting is compared by reference: getting back the same object means no shared
        // replacement exists, so this is kept.
        return optPt == center ? this : new Sphere(optPt, radius);
    }

    @Override
    public Pair<Mesh, Boolean> triangulate(double triTol, boolean isFront)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getBoundary(List<ICurve> result)
    {
        // nothing
    }

    @Override
    public Point3d project(Point3d pt)
    {
        Vector3d dv = Util3D.vector(center, pt);
        // A zero return means there is no usable direction from the center, so the +x surface
        // point is returned, the same sample transform uses.
        if(Util3D.safeNormalize(dv, 1e-09) == 0.0) 
        {
            return new Point3d(center.x + radius, center.y, center.z);
        }
        else
        {
            // dv is unit length here, so scaling by radius gives the surface offset; for center
            // (0,0,0), r=2 and pt (0,3,0) the result is (0,2,0).
            dv.scale(radius);
            return Util3D.add(center, dv);
        }
    }

    @Override
    public IFace.PointClassify classify(Point3d vec, double tolerance)
    {
        return IFace.PointClassify.INSIDE;
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        // The cube spans center ± radius on each axis and is merged into the caller's box, which
        // grows and is returned.
        result.add(new AABox(center.x - radius, center.y - radius, center.z - radius, center.x + radius, center.y + radius, center.z + radius));
        return result;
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
    public void pickPoints(
            IIsectCollector isectCollector,
            IIsectFilter isectFilter,
            Object owner, IElemSource<Boolean> select, 
            Point3d rayStart, Vector3d rayDir, double rayEpsilon, ITest<AABox> rectFilter)
    {

    }

    @Override
    public void pickBox(Object owner, IElemSource<Boolean> select, IIsectFilter filter, ConvexHull frustum, IBoxCollector collector) throws CancelObjectPicking
    {
    }

}
