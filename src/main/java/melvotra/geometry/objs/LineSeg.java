package melvotra.geometry.objs;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;

/**
 * A line segment 
 */
public class LineSeg extends ACurve 
    implements IManipulatable, ILinearCurve, IParametricCurve {
    static final long serialVersionUID = 1;
    
    /**
     * The constructor stores the given points without copying them, so changing a shared Point3d
     * changes this segment.
     */
    public final Point3d p1,p2;

    public LineSeg( Point3d v1, Point3d v2 ) {
        this.p1 = v1;
        this.p2 = v2;
    }

    /**
     * Uses ordered comparison, so segments A-B and B-A are not equal here.
     */
    @Override
    public boolean equals(Object o) {
        if ( !( o instanceof LineSeg ) ) {
            return false;
        }
        return equals( (LineSeg) o, true  );
    }
    
    /**
     * Returns true if this line segment is equal to l ( same endpoints 
     * in same order ).  Equals uses the ordered comparison.
     * @param l the other line segment
     * @param ordered if false, then unordered line segments are considered equal.
     * @return true if the same.
     */
    public boolean equals( LineSeg l, boolean ordered ) {
        if ( l == this ) {
            return true;
        }
        else
        if ( !ordered ) {
            // Unordered comparison accepts the endpoints in either order.
            return p1.equals( l.p1 ) && p2.equals( l.p2 ) ||
                   p1.equals( l.p2 ) && p2.equals( l.p1 );
        }
        else {
            return p1.equals( l.p1 ) && p2.equals( l.p2 );
        }
    }
    
    // Interfaces
    
    @Override
    public boolean getBakeTransform() { return true; }

    @Override
    public IDOF getDOF() {
        return IDOF.FREE;
    }

    @Override
    public IDOF getRetainingDOF() {
        return IDOF.FREE;
    }

    @Override
    public LineSeg transform(TransformInfo t, int xopts) {
        // An identity transform returns this instance unchanged.
        if ( t.isIdentity() ) {
            return this;
        }
        Matrix4d m = t.getMatrix();
        return newCurve( Util3D.xform( m,  p1 ) , Util3D.xform( m, p2 ) );
    }
    
    @Override
    public int getNumVerts() {
        return 2;
    }

    @Override
    public Point3d getVert(int i) {
        // There is no range check: any index other than 0 returns p2, e.g. getVert(5) gives p2.
        return i == 0 ? p1 : p2;
    }
    
    /**
     * Gets the t value on the line segment ( 0 to 1 ) for point p,
     * assuming p is on the line segment.
     * @param p the point
     * @return t
     */
    public double getT( Point3d p ) {
        // The result is meaningful only when p lies on the segment.
        return Util3D.tOnLineSeg( p1, p2, p ); // this gives invalid results if not
    }
    
    // IParametricCurve
    
    @Override
    public Point3d get( double t ) {
        return Util3D.linesegPoint( p1, p2, t );
    }
    
    @Override
    public LineSeg optimize(IPointOptimizer o) {
        Point3d p1n = o.getExisting( p1 );
        Point3d p2n = o.getExisting( p2 );
        // Returns this when both points map to the same references, so callers can test for change
        // with ==.
        return p1n == p1 && p2n == p2 ? this : newCurve( p1n, p2n );
    }

    @Override
    public AABox getBoundingBox(AABox b) {
        b.add( p1 );
        b.add( p2 );
        return b;
    }

    /**
     * Gets the direction of the line segment
     * @param t ignored, tangent is constant
     * @param orient orientation of tangent vector
     * @param normalize should the return value be normalized?
     * @return the direction vector p2 - p1 for positive orientation, otherwise p1 - p2
     */
    @Override
    public Vector3d getTangent( double t, Orient orient, boolean normalize ) {
        
        Vector3d dir;
        // Any orientation other than POSITIVE gives the reversed direction p1 - p2.
        switch ( orient ) {
            case POSITIVE:
                dir = Util3D.vector( p1, p2 );
                break;
            default:
                dir = Util3D.vector( p2, p1 );
                break;
        }
        
        if ( normalize ) {
            // Normalization uses a 1e-09 tolerance, which matters for near-zero-length segments.
            Util3D.safeNormalize( dir, 1e-09 );
        }
        
        return dir;
    }
    
    /**
     * Returns the position, or an endpoint, along the 
     * line segment at the parameter t, which must
     * be in the interval [0,1].  A new point is always
     * created for the endpoints.
     * @param t parameter in range [0,1]
     * @return a point along the line segment
     */
    public Point3d evaluate( double t ) {
        // Only exact 0.0 and 1.0 take the copying path. These endpoint copies can be modified
        // without altering the segment. Interior values go through linesegPoint.
        if ( t == 0.0 ) {
            return new Point3d( p1 );
        }
        else
        if ( t == 1.0 ) {
            return new Point3d( p2 );
        }
        else {
            return Util3D.linesegPoint( p1, p2, t );
        }
    }
    
    /**
     * Flips the direction of the LineSeg 
     * (such that p1 becomes p2, and vice versa).
     * @return the negated line segment.
     */
    public LineSeg negate() {
        return newCurve( p2 , p1 );
    }
    
    /**
     * Returns a new line segment representing a subset of this
     * line segment.  If an endpoint is outside the interval [0,1],
     * it is projected along the line to create the new endpoint.
     * <i>Note that no precision calculation is performed, so if
     * t0 > t1, this creates a negative line.</i>
     * @param t0 start of subset, in range (-INF,INF) (-INF,t1)
     * @param t1 end of subset, in range (-INF,INF) (t0,INF)
     * @return the subset
     * 
     */
    public LineSeg trim( double t0, double t1 ) {
        // Only the exact range (0,1) returns this; any other pair builds a new segment. Values
        // outside [0,1] extend past the endpoints, and t0 > t1 gives a reversed segment.
        if ( t0 == 0 && t1 == 1 ) {
            return this;
        }
        else {
            return newCurve( evaluate( t0 ), evaluate( t1 ) );
        }
    }
    
    @Override
    public Mesh getSegments( double ctol ) {
        // A mesh of one segment, indices 0 to 1, that shares the endpoint references.
        Point3d[] v = new Point3d[] { p1, p2 };
        int[] i = new int[] { 0, 1 };    
        return new Mesh( v, i, (byte) 1 );
    }
    
    // geom
    
    /**
     * The length of the line segment.
     * @return length
     */
    public double length() {
        return p1.distance( p2 );
    }

    /**
     * The square of the length of this line segment.
     * @return the squared length of this line segment.
     */
    public double lengthSq() {
        return p1.distanceSquared(p2);
    }
    
    // Picking and boundary intersection
    
    @Override
    public void pickBox( Object src, IElemSource<Boolean> creaseModel, IIsectFilter getFilter, ConvexHull h, IBoxCollector c ) throws CancelObjectPicking {
        // Reported only when edges are accepted and the hull touches the segment within 1e-06. It
        // is reported as primitive 0.
        if ( getFilter.acceptGeomType( src, GeomType.EDGE ) ) {
            if ( h.intersectsLineSeg( p1, p2, 1e-06 ) ) {
                c.addNonFace( src, 0, NO_ELEMENTS );
            }
        }
    }
    
    @Override
    public void pickPoints( IIsectCollector c, IIsectFilter getFilter, Object source, IElemSource<Boolean> creaseModel, Point3d org, Vector3d dir, double limit, ITest<AABox> constraint ) {
        // Both endpoints are reported whenever vertices are accepted, whatever the ray and limit
        // are.
        if ( getFilter.acceptGeomType( source, GeomType.EDGE_VERTEX ) ) {
            c.addNonFace( source, p1, GeomType.EDGE_VERTEX, 0, NO_ELEMENTS );
            c.addNonFace( source, p2, GeomType.EDGE_VERTEX, 0, NO_ELEMENTS );
        }
        if ( getFilter.acceptGeomType( source, GeomType.EDGE ) ) {
            double[] tt = Inter3D.rayLineSegProximityT( org, dir, limit, p1, p2, 1e-06 );
            if ( tt != null ) {
                // tt[1] is the parameter on the segment; it places the reported point.
                c.addNonFace( source, Util3D.linesegPoint( p1, p2, tt[1] ), GeomType.EDGE, 0, NO_ELEMENTS );
            }
        }
    }
    
    /**
     * Returns the nearest point on this line segment to p.
     * The tolerance is not used.
     * @param p the point to project
     * @param tolerance ignored
     * @return the nearest point on this line segment.
     */
    @Override
    public Point3d project( Point3d p, double tolerance ) {
        // The tolerance argument plays no part in the result.
        return Inter3D.nearestPointOnLineSeg( p1, p2, p );
    }
    
    @Override
    public LineSeg newCurve( Point3d... pts ) {
        // The length check runs only with assertions enabled. Without it, extra points are ignored
        // and fewer than two throw.
        assert  pts.length == 2;
        return new LineSeg( pts[0], pts[1] );
    }
    
    @Override
    public LineSeg reverse() {
        // Same result as negate().
        return newCurve( p2 , p1 );
    }    
}
