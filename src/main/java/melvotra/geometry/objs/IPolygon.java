package melvotra.geometry.objs;

import java.util.List;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.IntToDoubleFunction;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.TriSurface;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.theUtil;

/**
 * A planar face formed from one or more planar polygons.  The first
 * polygon is the outer boundary while the subsequent polygons are 
 * holes.  Polygons may be planar, but are not enforced to be.  Holes
 * must be contained within the initial polygon region.
 */
public interface IPolygon extends IManipulatable, IPlanarFace {
    
    /**
     * Returns the number of polygons in this face.  The
     * initial polygon defines the face boundary and any
     * added polygons are holes in the face.
     * @return the number of polygons.
     */
    public int getNumLoops();
    
    /**
     * Returns the number of points defining the polygon.
     * @param loopN the index of the polygon
     * @return  the number of points in the polygon
     */
    public int getNumPoints(int loopN);

    /**
     * Returns the point i defining the polygon.
     * @param loopN the index of the polygon
     * @param ptN the index of the point
     * @return the point requested
     */
    public Point3d getPoint(int loopN, int ptN);
    
    /**
     * The normal for the plane of this polygon.  If
     * the plane is undefined, the zero vector is returned.
     * @param normalize normalize the result?
     * @return normal, or the zero vector if no plane is defined.
     */
    public default Vector3d getNormal( boolean normalize ) {
        // A missing plane is reported as the zero vector rather than null.
        Vector3d n = getNormalIfValid( normalize );
        return n != null ? n : GeomConstants.VEC3D_ZERO;
    }

    /**
     * Uses only the outer loop (loop 0), so holes do not shift the centroid.
     */
    public default Point3d getCentroid() {
        // assume planar polygon
        return Util3D.simplePolygonCentroid( getLoop(0) );
    }

    /**
     * Area is the outer loop minus every hole, e.g. outer 10 with holes 2 and 3 gives 5. With no
     * loops the result is 0.
     */
    public default double getArea() {
        double a=0;
        
        int  nloop = getNumLoops();
        if ( nloop >= 1 ) {
            IntToDoubleFunction polyArea = i -> Util3D.simplePolygonArea( getLoop(i) );
            // Loop 0 is the boundary; every later loop is a hole and is subtracted.
            a += polyArea.applyAsDouble( 0 );
            for ( int i = 1; i < nloop; i++ ) {
                a -= polyArea.applyAsDouble( i );
            }
        }
        
        return a;
    }
    
    /**
     * Convenience to return a list of points defining the 
     * polygon.  The initial point is not duplicated at the end.
     * <b>Important Note:</b> You should not rely on the 
     * mutability of the List returned from implementations  
     * of this method as the returned List may be derived from
     * an immutable representation. 
     * @param loopN index of the polygon
     * @return the loop in order.
     */
    public default List<Point3d> getLoop( int loopN ) {
        return theUtil.toList( ix->getPoint(loopN, ix) , getNumPoints(loopN) );
    }
    
    /**
     * Returns the normal of the plane defining this polygon.  
     * If no plane is defined, null is returned.  If the 
     * face is detected to be non-planar with a given
     * tolerance, or the face is degenerate, null is also returned.
     * @param normalize normalize the result?
     * @return the normal, or null if no plane could be determined.
     */
    public Vector3d getNormalIfValid( boolean normalize );
    
    // SuperClasses.
    
    @Override
    public IPolygon transform( TransformInfo ti , int xopts );
    
    @Override
    public IPolygon optimize( IPointOptimizer o );
    
    @Override
    public IPolygon flipOrient();
    
    @Override
    public default void pickBox( Object src, IElemSource<Boolean> creaseModel, IIsectFilter f, ConvexHull h, IBoxCollector c ) throws CancelObjectPicking {
        // The polygon is reported as primitive 0.
        PolyUtil.pickBox(src, 0, this, f, h, c );
    }
    
    @Override
    public default void pickPoints( IIsectCollector c, IIsectFilter getFilter, Object source, IElemSource<Boolean> creaseModel, Point3d org, Vector3d dir, double limit, ITest<AABox> constraint ) {
        // The polygon is reported as primitive 0.
        PolyUtil.pickPoints( source , 0, this, c, getFilter, creaseModel, org, dir, limit, constraint );
    }   

    @Override
    public default Point3d project( Point3d p ) {
        return getPlane( true ).projectOntoPlane( p );
    }
    
    @Override
    public default PointClassify classify( Point3d p, double tolerance ) {
        return PolyUtil.classify( this, p, tolerance );
    }
    
    @Override
    public default void generateManipHandles( Consumer<? super IHandle> c ) {
        PolyUtil.generateManipHandles(this, c);
    }

    /**
     * Already a polygon, so the tolerance is ignored and this is returned.
     */
    @Override
    public default IPolygon toPoly( double tolerance ) { return this; }

    @Override
    public default void getBoundary( List<ICurve> bdy ) {
        PolyUtil.getBoundary( bdy, this );
    }
    
    /**
     * Vertex counting is delegated to PolyUtil, not computed from the loops here.
     */
    public default int getNumVerts() {
        return PolyUtil.getNumVerts(this);
    }
    
    @Override
    public default boolean getBakeTransform() { return true; }
    
    /**
     * Returns a supplier for points of this polygon.  Points are randomly distributed
     * using a uniform distribution over the surface.
     * @param rng random number generator
     * @return a supplier of points
     */
    public default Supplier<Point3d> getPointGenerator( Random rng ) {
        // use mesh
        Mesh m = triangulate(0);
        
        // surface for random pts
        TriSurface p = new TriSurface();
        // Points come from the triangulated mesh, not from the loops directly. Triangles that
        // stray outside a non-planar boundary can therefore yield outside points.
        p.addTris( m.vertices , m.indices );
        
        return p.getPointGenerator( rng );
    }
    
    /**
     * Returns a supplier for points of this polygon.  
     * Points are uniformly distributed over the face.
     * <p>
     * Note that non-planar polygons may not frame-in
     * points correctly because points generated by the
     * triangulation may lie outside the polygon.<br>
     * If {@code unfiltered} is false, this is checked and
     * some points are discarded.
     * @param rng the random number generator to use
     * @param unfiltered points potentially outside boundary are not filtered out
     * @param tolerance used to check if a point is inside or outside
     * @return a supplier of random points
     */
    public default Supplier<Point3d> getPointGenerator( Random rng, boolean unfiltered, double tolerance ) {
        
        Supplier<Point3d> pi = getPointGenerator( rng );
        
        // Unfiltered returns the raw triangulation sampler, which may give points outside the
        // boundary.
        if ( unfiltered ) {
            return pi;
        }
        
        return () -> {
            // Rejection sampling with at most 10 draws. Only INSIDE points are accepted, so
            // boundary points are rejected too. The supplier returns null if all ten draws fail.
            for ( int i = 0; i < 10; i++ ) {
                 Point3d p = pi.get();
                 if ( p != null && classify( p, tolerance ) == PointClassify.INSIDE ) {
                     // point is inside -- for degenerate triangles, 
                     // this gives the opportunity to pick a different point.
                     // (may not distribute perfectly)
                     return p;
                 }
            }

            // no point found (it might be a degenerate face)
            return null;
        };
    }    
}
