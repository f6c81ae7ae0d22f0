package melvotra.geometry.objs;

import java.util.function.Consumer;

import javax.vecmath.Point3d;

import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.util.Pair;

/**
 * A standard curve with a discrete number of vertices.  The 
 * curve may interpolate between the initial vertices, but 
 * there are no internal parameters.
 * <p>
 * Standard curve manipulations (get points, test for closure,
 * transform) for linear curves (polylines or similar).
 */
public interface ILinearCurve extends IManipulatable, ICurve {
    /**
     * Valid vertex indices run from 0 to getNumVerts()-1.
     */
    public int getNumVerts();
    public Point3d getVert( int ix );
    
    @Override
    public ILinearCurve transform( TransformInfo ti , int xopts );
    
    @Override
    public ILinearCurve optimize( IPointOptimizer o );
    
    /**
     * Convenience to create a new curve with the same parameters.
     * This is used for building derived structures like transform
     * and negate to abstract the implementation of the derived
     * curve.
     * @param pts the vertices of the new curve
     */
    public ILinearCurve newCurve( Point3d... pts );
    
    @Override
    public ILinearCurve reverse();
    
    /**
     * Returns this if already closed. If there are more than two vertices and the first equals the
     * last, the curve is wrapped as a ClosedLinearCurve. Otherwise it returns null, so callers
     * must check for null.
     */
    @Override
    public default ICurve close() {
        if ( isClosed() ) {
            return this;
        }
        else
        if ( getNumVerts() > 2 && getVert(0).equals( getVert(getNumVerts()-1)) ) {
            return new ClosedLinearCurve( this );
        }
        
        return null;
    }
    
    @Override
    public default void generateManipHandles( Consumer<? super IHandle> c ) {
        // vertex handles
        for ( int i = 0; i < getNumVerts(); i++ ) {
            c.accept( new Handle(this, i) );
        }
    }

    /**
     * Modifies the value of a control point on a linear curve.
     */
    public class Handle implements IHandle {
        
        private ILinearCurve d_geom;
        private final int d_ix;
        
        // transaction
        private Point3d[] t_verts;
        
        /**
         * Interface for proxy manipulation of a control point 
         * on a linear curve.
         * @param geom the linear curve
         * @param ix the index of the control point to manipulate.
         */
        public Handle( ILinearCurve geom, int ix ) {
            d_geom = geom;
            d_ix = ix;
        }
        
        @Override
        public boolean equals(Object o) {
            // Only the vertex index is compared, so handles for the same index on different curves
            // compare equal.
            return o == this || ( o instanceof Handle && ( (Handle) o ).d_ix == d_ix );
        }

        @Override
        public IGeomNode getGeom() {
            // The handle's geometry is a single point node at the current position of the handled
            // vertex.
            Point c = new Point( d_geom.getVert( d_ix ) );
            return GeomNodeUtil.newNode( c );
        }
        
        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return null;
        }
        
        @Override
        public ISnapConstraint getConstraint( Point3d org ) {
            return null;
        }

        /**
         * Snapshots every vertex of the current curve; modify needs this array, so begin must run
         * before any modify.
         */
        @Override
        public void begin(Point3d org, ISnapConstraint cnst ) {
            t_verts = new Point3d[ d_geom.getNumVerts() ];
            
            for ( int i = 0, imax = t_verts.length; i < imax; i++ ) {
                t_verts[i] = d_geom.getVert( i );
            }
        }

        @Override
        public Object modify(Point3d m) {
            // Only the handled slot changes. Each call builds a whole new curve from the snapshot
            // and makes it the current geometry.
            t_verts[ d_ix ] = m;
            d_geom = d_geom.newCurve( t_verts );
            return d_geom;
        }

        @Override
        public Object end() {
            // Drops the snapshot but keeps the last modified curve, so a later begin starts from
            // the edited shape.
            t_verts = null;
            return d_geom;
        }
        
    }

}
