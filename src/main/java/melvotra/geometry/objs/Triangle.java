/*
 * Treats three point references, in winding order p1, p2, p3, as a planar face and also as a
 * polygon with one loop of three points. Normal and plane come from polygon helpers applied to the
 * points in that order, so reversing the order in flipOrient reverses them. Transforms create new
 * points for every vertex. Optimize swaps in shared point instances and keeps this when all three
 * are already shared. Triangulation produces a one-triangle mesh that reuses the same point
 * objects.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.util.Pair;

public class Triangle extends AFace implements IPolygon
{

    private static final long serialVersionUID = 1L;
    
    public final Point3d p1;
    public final Point3d p2;
    public final Point3d p3;
    
    public Triangle(Point3d p1, Point3d p2, Point3d p3)
    {
        this.p1 = p1;
        this.p2 = p2;
        this.p3 = p3;
    }

    /** will return same instance if no changes are needed */
    @Override
    public Triangle transform(TransformInfo tinfo, int xopts)
    {
        // Only the identity shortcut keeps this instance; any other matrix produces a new triangle
        // even when the points end up the same.
        if(tinfo.isIdentity()) return this;
        Matrix4d m = tinfo.getMatrix();
        return new Triangle(Util3D.xform(m, p1), Util3D.xform(m, p2), Util3D.xform(m, p3));
    }
    
    @Override
    public Triangle optimize(IPointOptimizer pointOptimizer)
    {
        Point3d optPt1 = pointOptimizer.getExisting(p1);
        Point3d optPt2 = pointOptimizer.getExisting(p2);
        Point3d optPt3 = pointOptimizer.getExisting(p3);
        // Reference comparisons: the triangle is rebuilt only when at least one vertex is replaced
        // by a different shared instance.
        return optPt1 == p1 && optPt2 == p2 && optPt3 == p3 ? this : new Triangle(optPt1, optPt2, optPt3);
    }

    @Override
    public void getBoundary(List<ICurve> result)
    {
        PolyUtil.getBoundary(result, this);
    }

    @Override
    public int getNumLoops()
    {
        return 1;
    }

    @Override
    public int getNumPoints(int loopIndex)
    {
        return 3;
    }

    @Override
    public Point3d getPoint(int loopIndex, int pointIndex)
    {
       // loopIndex is ignored because the one loop is the only one.
       return getPoint(pointIndex);
    }

    /******************************************************
     * return a new triangle with the winding reversed
     * (first and last points swapped)
     *****************************************************/
    @Override
    public Triangle flipOrient()
    {
        // normal is exactly opposite, no test validity required
        return new Triangle(p3, p2, p1);
    }
    
    public Point3d getPoint(int pointIndex)
    {
        // Indices 0..2 map to p1..p3. Any other index trips the assert when assertions are enabled
        // and otherwise yields null.
        switch(pointIndex)
        {
            case 0: return p1;
            case 1: return p2;
            case 2: return p3;
            default: assert(false);
            return null;
        }
    }

    @Override
    public AABox getBoundingBox(AABox result)
    {
        result.add(p1);
        result.add(p2);
        result.add(p3);
        return result;
    }

    @Override
    public Vector3d getNormalIfValid(boolean isFront)
    {
        // A tolerance of 0.0 is passed, so only the helper's own validity test decides whether a
        // normal is returned.
        return Util3D.simplePolygonNormal(Arrays.asList(p1, p2, p3), isFront, 0.0);
    }
    
    @Override
    public Plane3d getPlane(boolean isFront)
    {
        Plane3d result = Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3), isFront, 0.0);
        if(result != null) return result;
        // degenerate triangle: fall back to a zero-normal plane through p1
        return new Plane3d(GeomConstants.VEC3D_ZERO, p1);
    }

    @Override
    public Plane3d getPlaneIfValid(boolean isFront)
    {
        // Unlike getPlane, this returns the helper's result as is, including null, with no
        // fallback plane.
        return Util3D.simplePolygonPlane(Arrays.asList(p1, p2, p3), isFront, 0.0);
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
    public Pair<Mesh, Boolean> triangulate(double triTol, boolean isFront)
    {
        Point3d[] pts = new Point3d[] {p1, p2, p3};
        // Index order 0,1,2 keeps the winding of p1, p2, p3, so the mesh faces the same way as
        // getNormalIfValid; the isFront flag is passed through unchanged in the pair.
        int[] itri =  new int[] {0,1,2};
        return new Pair<Mesh, Boolean>(new Mesh(pts, itri, (byte) 2), isFront);
    }

    @Override
    public Supplier<Point3d> getPointGenerator(Random rand)
    {
        // The supplier holds the vertices and rand, and each call draws a fresh random point
        // inside the triangle.
        return () -> Util3D.getRandomPointInTri(p1, p2, p3, rand);
    }

    @Override
    public boolean getBakeTransform()
    {
        // transforms are always applied and result contains no transforms
        return true;
    }

}
