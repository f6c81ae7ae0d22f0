package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.GeomConstants;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.geometry.objs.elem.AInfiniteElems;
import melvotra.geometry.objs.elem.ElementMesh;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.geometry.objs.elem.IElemSource;

/** Maps vertex points to texture coordinates by projecting them onto a plane. */
public class PlanarCoordMapper extends AInfiniteElems<Point2d> implements Serializable {
    static final long serialVersionUID = 1;


    /* ASSOCIATES */
    private final Function<IMaterial,Point2d> d_matSize;


    /* STATE */

    /** World space location of the texture origin (<em>0,0</em>). Translates the
     * texture mapping along the projection plane. */
    private final Point3d d_texOrigin;



    /* CONSTRUCTION */
    public PlanarCoordMapper( Function<IMaterial,Point2d> matSize, Point3d texOrigin ) {
        d_matSize = matSize;
        d_texOrigin = texOrigin;
    }



    /* IElemGen */
    /** Returns <em>true</em>. */
    @Override
    public boolean isPropsSourceRequired() {
        // Both batch paths read the material from the props source to size the texture, so one is
        // always needed.
        return true;
    }


    @Override
    protected Point2d getDefVal() {
        // Used as the default element value: the point (0,0).
        return new Point2d();
    }


    @Override
    public void generate( Class<Point2d> type, List<? extends IPrimitive> prims, IElemSource<Orient> src, IPropsSrc props, Consumer<Point2d> out ) {
        int nprim = prims.size();
        // OPTIMISTIC (same material applied to entire batch)
        if ( props.getUniformCount( 0, nprim ) == nprim ) {
            // uniform material size
            Point2d matSize = d_matSize.apply( props.get( 0 ).getMaterial() );
            // When every primitive shares the first props, the material size and its reciprocals
            // are computed once for the whole batch.
            double wt = 1 / matSize.x;
            double ht = 1 / matSize.y;
            // Non-polygon primitives produce no coordinates. The orientation is fetched with the
            // same index as the primitive.
            for ( int ix = 0 ; ix < prims.size() ; ++ix ) {
                IPrimitive prim = prims.get( ix );
                if ( prim instanceof IPolygon )
                    generate( (IPolygon) prim, src.getPrimElement( ix ), wt, ht, out );
            }
        }
        // WORST CASE
        else {
            // fetch material sizes
            Iterator<IPrimProps> propsit = props.iterator();
            // Each primitive takes the next props from the iterator, and each polygon looks up its
            // own material size.
            for ( int ix = 0 ; ix < prims.size() ; ++ix ) {
                IPrimitive prim = prims.get( ix );
                IPrimProps primprops = propsit.next();
                if ( prim instanceof IPolygon )
                    generate( (IPolygon) prim, src.getPrimElement( ix ), primprops, out );
            }
        }
    }


    /** Generate texture coordinates for 'poly' relative to 'matSize'. */
    private void generate( IPolygon poly, Orient dir, IPrimProps props, Consumer<Point2d> out ) {
        Point2d matSize = d_matSize.apply( props.getMaterial() );
        generate( poly, dir, 1 / matSize.x, 1 / matSize.y, out );
    }


    /** Projects 'poly' onto a plane and outputs their plane coordinates. The provided arguments
     * scale the coordinate system into "texture units" and offset that unit space
     * according to {@link #d_texOrigin}.
     *
     * @param poly Polygon to map plane coordinates for.
     * @param dir Polygon orientation for normal calculation.
     * @param texelW Reciprocal of the material width. Scales the x texture coordinate.
     * @param texelH Reciprocal of the material height. Scales the y texture coordinate.
     * @param out Points in texture space corresponding to polygon vertices are accumulated in
     *  this consumer. */
    private void generate( IPolygon poly, Orient dir, double texelW, double texelH, Consumer<Point2d> out ) {
        // calculate up, right vectors
        Vector3d[] uvvecs = generateLocalVecs( poly.getNormal( dir == Orient.CCW ) );
        // generate texture coordinates
        int nloop = poly.getNumLoops();
        // Every loop is emitted in loop order, then point order, so the output holds one
        // coordinate per polygon point in that sequence.
        for ( int loopix = 0 ; loopix < nloop ; ++loopix ) {
            int npoint = poly.getNumPoints( loopix );
            for ( int pix = 0 ; pix < npoint ; ++pix ) {
                Point3d point = poly.getPoint( loopix, pix );
                out.accept( generateTexUV( d_texOrigin, texelW, texelH,uvvecs[0], uvvecs[1], point ) );
            }
        }
    }


    /**
     * Returns null for any mesh whose primtype is not 2 or 3. The normal loop reads indices three
     * at a time, so the index array length must be a multiple of three.
     */
    @Override
    public ElementMesh<Point2d> generate( Class<Point2d> type, IPrimitive prim, Orient dir, Mesh mesh, IPrimProps props ) {
        // only primitive types 2 and 3 are handled
        if ( mesh.primtype != 2 && mesh.primtype != 3 )
            return null;

        // PERF:  use fixed-sized array to avoid allocation
        Point3d[] triver = new Point3d[3];
        // The list wraps triver, so refilling the array on each pass changes what
        // simplePolygonNormal sees.
        List<Point3d> tri = Arrays.asList( triver );           // PERF:  use fixed-sized array and wrap to avoid allocation
        boolean ccw = dir == Orient.CCW;
        Vector3d normal = new Vector3d( 0, 0, 0 );
        for ( int ix = 0 ; ix < mesh.indices.length ; ) {
            triver[0] = mesh.vertices[mesh.indices[ix++]];
            triver[1] = mesh.vertices[mesh.indices[ix++]];
            triver[2] = mesh.vertices[mesh.indices[ix++]];
            // Triangles that yield no normal are skipped. The others are summed so the whole mesh
            // is projected onto one common plane.
            Vector3d normalpart = Util3D.simplePolygonNormal( tri, ccw );
            if ( normalpart != null )
                normal.add( normalpart );
        }
        // A zero result from safeNormalize falls back to +Z, for example when every triangle was
        // skipped and the sum stayed at zero.
        if ( Util3D.safeNormalize( normal, 0 ) == 0 )
            normal = GeomConstants.VEC3D_ZPOS;

        // calculate up, right vectors
        Vector3d[] uvvecs = generateLocalVecs( normal );

        Point2d matSize = d_matSize.apply( props.getMaterial() );
        double texelW = 1 / matSize.x;
        double texelH = 1 / matSize.y;

        // generate texture coordinates
        Point2d[] texuvs = new Point2d[mesh.vertices.length];
        // There is one coordinate per mesh vertex, in vertex order, so the result can reuse
        // mesh.indices unchanged.
        for ( int ix = 0 ; ix < mesh.vertices.length ; ++ix ) {
            Point3d point = mesh.vertices[ix];
            texuvs[ix] = generateTexUV( d_texOrigin, texelW, texelH, uvvecs[0], uvvecs[1], point );
        }
        return new ElementMesh<>( Mapping.PER_PRIM_VERTEX, texuvs, mesh.indices, mesh.getNumVertsPerPrim() );
    }


    /**
     * Projects (point - origin) onto e1 and e2 and scales by the reciprocal material size. With
     * origin (0,0,0), e1 (1,0,0), e2 (0,1,0), texelW 0.5 and texelH 0.25, point (3,4,5) maps to (1.5,
     * 1.0). The component along the normal is dropped.
     */
    private static Point2d generateTexUV( Point3d origin, double texelW, double texelH, Vector3d e1, Vector3d e2, Point3d point ) {
        double dx = point.x - origin.x;
        double dy = point.y - origin.y;
        double dz = point.z - origin.z;
        double e1coord = e1.x * dx + e1.y * dy + e1.z * dz;
        double e2coord = e2.x * dx + e2.y * dy + e2.z * dz;
        e1coord *= texelW;
        e2coord *= texelH;
        return new Point2d( e1coord, e2coord );
    }


    /** Generates a pair of orthoganal unit vectors that span the plane defined by the given <tt>normal</tt>. */
    private static Vector3d[] generateLocalVecs( Vector3d normal ) {
        Vector3d e1;
        // This is an exact comparison. The other branch needs a non-zero (x,y) part so that e1 can
        // be normalized.
        if ( normal.x == 0 && normal.y == 0 ) {
            // normal lies on the z-axis
            e1 = new Vector3d( 1, 0, 0 );
        }
        else {
            // The vector (-ny, nx, 0) has zero dot product with the normal and lies in the XY
            // plane. For normal (0,1,0), e1 is (-1,0,0) and e2 is (0,0,1).
            e1 = new Vector3d( -normal.y, normal.x, 0 );
            e1.normalize();
        }
        // e2 = normal x e1
        Vector3d e2 = Util3D.cross( normal, e1 );
        // Normalizing keeps e2 at unit length even when the supplied normal is not, so both axes
        // measure texture units equally.
        e2.normalize();
        return new Vector3d[] { e1, e2 };
    }



}
