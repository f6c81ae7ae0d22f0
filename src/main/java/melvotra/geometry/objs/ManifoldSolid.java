package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.function.Supplier;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Inter3D;
import melvotra.geometry.LineSeg3D;
import melvotra.geometry.LineSegRTreeTest;
import melvotra.geometry.RTree;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IPrimElements;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.IsectInfo;

/**
 * Data to accelerate search to see if points are inside or outside
 * of a 3D shell.
 */
public class ManifoldSolid {
    
    /**
     * Classifies a point with respect to a manifold solid.
     */
    public enum PointClassify {
        /**
         * ON_BOUNDARY counts as positive like INSIDE; only OUTSIDE is negative.
         */
        INSIDE(true), ON_BOUNDARY(true), OUTSIDE( false );

        public final boolean positive;

        PointClassify( boolean positive ) {
            this.positive = positive;
        }
    }
    
    public final IGeom solid;
    public final AABox bounds;
    public final RTree<IFace> search;
    
    public ManifoldSolid( IGeom solid, boolean index ) {
        this( solid, solid.getBoundingBox( new AABox() ), index );
    }
    
    public ManifoldSolid( IGeom solid, AABox bounds, boolean index ) {
        // Without an index, search is null and find() falls back to all faces.
        this( solid, bounds, index ? calcRTree( solid ) : null );
    }
    
    public ManifoldSolid( IGeom solid, AABox bounds, RTree<IFace> search ) {
        this.solid = solid;
        this.bounds = bounds;
        this.search = search;
    }
    
    /**
     * Returns a set of all faces of the solid.  If the object has an index,
     * the values returned will be a subset that may interfere with
     * the search area.
     * @param search the search area
     * @return a set of candidate faces, or the default set of all faces.
     */
    public Collection<IFace> find( ITest<AABox> search ) {
        if ( this.search != null ) {
            List<IFace> faces = new ArrayList<>();
            // Only faces whose boxes pass the test are kept.
            this.search.find( search, (f,c) -> { if ( c.positive ) { faces.add( f ); } } );
            return faces;
        }
        else {
            return GeomUtil.explode( solid, IFace.class );
        }
    }
    
    private static RTree<IFace> calcRTree( IGeom solid ) {
        RTree<IFace> r = new RTree<>();
        for ( IFace f : GeomUtil.explode( solid, IFace.class ) ) {
            AABox fb = f.getBoundingBox( new AABox() );
            // Faces with invalid bounding boxes are never inserted, so an indexed search never
            // returns them.
            if ( fb.isValid() ) {
                r.insert( fb, f );
            }
        }
        return r;
    }
    
    public PointClassify classify( Point3d p, double tol ) {
        // A fixed seed gives the same ray direction on every call, so results repeat for the same
        // input.
        return classify( this, p, Util3D.newRandomVector( new Random( 1 ) ) , tol );
    }
    
    private static PointClassify classify( ManifoldSolid s, Point3d p, Vector3d raydir, double tol ) {
        AABox bb = s.bounds;
        
        // The bounds check allows tol of slack; a point beyond that is OUTSIDE without any face
        // test.
        if ( !bb.contains( p, tol ) ) {
            return PointClassify.OUTSIDE;
        }
        else {
            double[] t2 = Inter3D.rayAABoxIsect(p, raydir, bb.getMin(), bb.getMax(), tol );
            if ( t2 != null ) {
                // t2[1] is the exit parameter, so p2 is where the ray leaves the bounds.
                Point3d p2 = Util3D.linePoint(p, raydir, t2[1]);
                
                Collection<IFace> facesToTest;
                ITest<AABox> faceSearch;
                
                // If the point already sits at the exit, a point box replaces the zero-length
                // segment query.
                if ( p.epsilonEquals( p2, tol ) ) {
                    faceSearch = new AABox( p );
                    facesToTest = s.find( faceSearch );
                }
                else {
                    faceSearch = new LineSegRTreeTest(p, p2);
                    facesToTest = s.find( faceSearch );
                }
                
                // Examples: an exit at 0.3 gives 1, and an exit at 4 gives 8. This keeps the test
                // segment reaching past the far side of the bounds.
                double test = Math.max( 1, t2[1] * 2 ); // test beyond the far side of the bounds
                
                LineSeg3D ls = new LineSeg3D(p, Util3D.linePoint(p, raydir, test));
                
                return classify(facesToTest, ls, faceSearch, tol);
            } else {
                return PointClassify.OUTSIDE;
            }
        }
    }
    
    /**
     * Placeholder source object passed to pickPoints.
     */
    private static final Object s_dummySrc = new Object();
    
    /**
     * Accepts everything except non-face geometry types, so only face crossings are collected.
     */
    private static final IIsectFilter s_faceIsectFilter = new IIsectFilter() {

        @Override
        public boolean acceptPickObject( Object o ) { return true; }

        @Override
        public boolean acceptPickObjType(Class type) { return true; }

        @Override
        public boolean acceptIntersection(IsectInfo r) { return true; }

        @Override
        public boolean acceptGeomType( Object source, GeomType type) { return type == GeomType.FACE; }
    };
        
    /**
     * Helper to classify a point against one or more surfaces.
     * 
     * @param surfacesToTest surfaces to test against
     * @param edge the ray segment starting at the point to classify
     * @param searchTest test to search within surfaces for the edge
     * @param tol tolerance for various epsilon comparisons
     * @return a classification of the point
     */
    private static PointClassify classify(Collection<IFace> surfacesToTest, LineSeg3D edge, ITest<AABox> searchTest, double tol ) {

        int count = 0;
        
        final List<Point3d> pts = new ArrayList<>();
        
        // collects the intersection points reported when picking faces along the line segment
        IIsectCollector tst = new IIsectCollector() {

            @Override
            public void validate() throws CancellationException { }

            @Override
            public void addInfinite( Object source, Point3d pz, GeomType gt, IPrimitive p) { }

            @Override
            public void addFace( Object source, Point3d p0, int primNum, Supplier<IFace> face, Supplier<Vector3d> normal, IPrimElements elements ) {
                pts.add( p0 );
            }

            @Override
            public void addNonFace( Object source, Point3d p0, GeomType gt, int primNum, IPrimElements elements ) {
                pts.add( p0 );
            }
        };
        
        // Normalizes the edge direction before its unit direction and length are read.
        Util3D.safeNormalize( edge.getDir(), tol );
        
        Vector3d ldirn = edge.getDirN();
        double ldist = edge.length();
        
        for (IFace surf : surfacesToTest) {
            pts.clear();
            
            surf.pickPoints( tst, s_faceIsectFilter, s_dummySrc, Elements.ALL_CREASE, edge.p1, ldirn, ldist, searchTest );
            
            if ( !pts.isEmpty() ) {
                
                // The nearest hit lying at the start point means the point is on a face; this
                // returns ON_BOUNDARY at once.
                double tmin = pts.stream().mapToDouble( p -> Util3D.tOnLineSeg( edge.p1, edge.p2, p ) ).min().getAsDouble();
                if ( edge.get( tmin ).epsilonEquals( edge.p1, tol ) ) {
                    // found a point on the boundary
                    return PointClassify.ON_BOUNDARY;
                }
                
                // Every hit on every face is counted; an odd total means INSIDE.
                count += pts.size();
            }
        }
        
        return count % 2 != 0 ? PointClassify.INSIDE : PointClassify.OUTSIDE;
    }
}
