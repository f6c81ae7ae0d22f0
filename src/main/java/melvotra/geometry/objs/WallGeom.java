package melvotra.geometry.objs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntUnaryOperator;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.Intl;
import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.AExtrudeHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.ITransform;
import melvotra.geometry.objs.transform.MirrorXform;
import melvotra.geometry.objs.transform.RotateXform;
import melvotra.geometry.objs.transform.ScaleXform;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.objs.transform.TransformUtil;
import melvotra.geometry.objs.transform.TranslateXform;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.io.TeciLogging;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.LineConstraint;
import melvotra.util.Predicates;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * WallGeom is a geometric object composed of rectangular wall segments extruded
 * vertically from a reference curve.  Endcaps are added to the terminal 
 * wall segments if the reference curve is not closed.
 */
public class WallGeom implements IManipulatable, IGeom
{
	/** serial version UID */
	private static final long serialVersionUID = 1L;

	/** logger */
	static final Logger LOGGER = Logger.getLogger(WallGeom.class.getName());
	
	/** wall geom isManifold option */
	private static final int OPT_MANIFOLD = 1;
	
	/**
	 * When a WallGeom is comprised of nonlinear curve elements, these points 
	 * are used as vertices to approximate the segments.  They are 
	 * generated from {@link ICurve#getSegments(double)}.
	 * 
	 * <p>This tolerance should be small enough that the vertices are always
	 * a good approximation to the curve; yet large enough not to impose a 
	 * serious performance penalty.</p>  
	 */
	private static final double NONLINEAR_CURVE_TOL = 0.001;
	
	/** reference curve; wall segments are constructed as rectangles vertically from this curve up to its Z + height. */
	public final ICurve refCurve;
	
	/** placement of the wall relative to the reference curve */
	public final Alignment alignment;
	
	/** wall geom thickness */
	public final double thickness;
	
	/** wall geom height */
	public final double height;
	
	/** wall geom options */
	public final int options;
	
	/** cached reference curve vertices; lazily computed from {@link #refCurve} */
	private transient Point3d[] d_refCurveVerts;

	
	/** ctor */
	public WallGeom(ICurve refCurve, Alignment alignment, double thickness, double height, int options) {
		this.refCurve = refCurve;
		this.alignment = alignment;
		this.thickness = thickness;
		this.height = height;
		this.options = options;

		// Filled on first use by getReferenceVerts(). Because the field is transient, it is
		// rebuilt after deserialization.
		this.d_refCurveVerts = null;  // lazy loaded
	}
	
	@Override
	public WallGeom optimize(IPointOptimizer ctx) {
		ICurve newCurve = this.refCurve.optimize(ctx);
		// The same instance is returned when the curve didn't change.
		if( newCurve == this.refCurve ) { return this; }
		return new WallGeom(newCurve, this.alignment, this.thickness, this.height, this.options);
	}

	/** 
	 * Test at least one of the bits in flags are set in this wall geom's options variable.
	 * @param flags option flags to test.
	 * @return true if at least one of the bits in flags is set in this WallGeom. 
	 */
	public boolean testAnyOption(int flags) {
		return (this.options & flags) != 0;
	}

	/**
	 * {@inheritDoc}
	 * 
	 *  <p>WallGeom is manifold if the {@link WallGeom#OPT_MANIFOLD} bit is set in its {@link #options}.</p>
	 */
	@Override
	public boolean isManifold()
	{
		return testAnyOption(OPT_MANIFOLD);
	}

	@Override
	public boolean canBeMadeManifold() {
		if( isManifold() ) { return true; }
		// A manifold wall needs positive thickness and height and at least one segment, that is,
		// two reference vertices.
		if( !(thickness > 0 && height > 0)) { return false; }
		Point3d[] verts = getReferenceVerts();
		return verts.length > 1;
	}
	
	@Override
	public Pair<IGeom, IntUnaryOperator> makeManifold() {
		// Already manifold: prim indices are unchanged.
		if( isManifold() ) { return new Pair<>(this, i -> i); }
		if( !canBeMadeManifold() ) { return null; }
		Point3d[] verts = getReferenceVerts();
		assert verts.length > 1;
		ICurve refCurve = this.refCurve;
		// Exact equality is used here, whereas looksWrapped allows 1e-9. Closing can fail, in
		// which case null is returned.
		if( verts.length > 2  && verts[0].equals(verts[verts.length - 1]) ) {
			// first and last vertex coincide: close the reference curve.
			refCurve = refCurve.close();
			if( refCurve == null) { return null; }
		}
		
		WallGeom newWall = new WallGeom( refCurve, this.alignment, this.thickness, this.height, this.options | OPT_MANIFOLD);

		// generate primitive index mapping.
		final int npl = newWall.getNumPrims(1);
		final int opl = getNumPrims(1);
        final int[] oldPrimIndex = new int[npl];
        for( Face face : Face.values() ) {
        	int[] frange = newWall.getFaceRange(face, npl);
        	// A wrapped result has empty endcap ranges; those old cap prims have no counterpart.
        	if( frange[1] == 0 ) { continue; }  // skip faces w/ 0 prims
        	int[] ofrange = getFaceRange(face, opl);
        	// Every face other than the caps must keep its size, so segment counts must match
        	// between the two walls.
        	assert frange[1] == ofrange[1]; 
        	for( int i=0; i < frange[1]; ++i ) {
        		oldPrimIndex[frange[0] + i] = ofrange[0] + i; 
        	}
        }
		// The map turns a new-wall prim index into an old-wall prim index. For example, closing an
		// open 4-vertex loop (3 segments) drops the caps at 6 and 7, so new BOTTOM 6-8 maps to old
		// 8-10 and new TOP 9-11 maps to old 11-13.
		IntUnaryOperator primIndexMap = i -> oldPrimIndex[i]; 
		
		return new Pair<>(newWall, primIndexMap);
	}

	@Override
	public AABox getBoundingBox(AABox out)
	{
		// The box covers the offset and top vertices, not just the reference curve.
		out.add( generateVerts() );
		return out;
	}

	@Override
	public IDOF getDOF() {
		// All transforms are supported.
		return IDOF.FREE;
	}
	
	@Override
	public IDOF getRetainingDOF() {
		return DOF;
	}

	@Override
	public IGeom transform( final TransformInfo xf, final int xopts ) {
		if( xf.isIdentity() ) { return this; }
		// Transforms outside DOF, or calls without option bit 1, can't be expressed as wall
		// parameters. The wall is then returned as a transformed mesh instead.
		if( ! (GeomUtil.test(xopts, IGeom.XOPT_RETAIN_TYPE) && xf.isAccepted(DOF) ) ) {
			// Transform isn't accepted. Generate tessellated geometry as last resort!
			return toMesh(xf.getMatrix());
		}

		// Apply transform to reference curve
		final ICurve newCurve = refCurve.transform(xf, xopts);
		// Update height
		final Matrix4d xform = xf.getMatrix();
		final Vector3d vHeight = new Vector3d(0, 0, height);
		xform.transform( vHeight );
		assert vHeight.z >= 0 && theUtil.eq0( vHeight.x , vHeight.z*1e-6 ) && theUtil.eq0( vHeight.y, vHeight.z*1e-6 );
		final double newHeight = vHeight.z;
		// Update thickness
		final Vector3d vThick = new Vector3d(thickness, 0, 0);
		// Matrix4d.transform on a Vector3d applies only the upper 3x3, so translation does not
		// change height or thickness.
		xform.transform( vThick );
		// The length of the transformed X vector is the new thickness. Any horizontal direction
		// would give the same length because DOF only accepts equal X and Y scale.
		final double newThickness = vThick.length();
		// Swap alignment if the transform mirrors the XY plane
		Alignment newAlignment = alignment;
		if( alignment != Alignment.CENTER ) {
			// transform vector from origin to Y thickness vector
			final Vector3d vThickY = new Vector3d(0, thickness, 0);
			xform.transform( vThickY );
			// compute cross product - if Z component is negative, alignment should be switched
			final Vector3d vNorm = Util3D.cross(vThick, vThickY);
			// A negative Z in the cross product of the transformed X and Y vectors means the XY
			// plane was mirrored, so left and right swap places. CENTER is unaffected.
			if( vNorm.z < 0 ) {
				switch( alignment ) {  
				case LEFT: newAlignment = Alignment.RIGHT; break;
				case RIGHT: newAlignment = Alignment.LEFT; break;
				case CENTER:
				default: assert false;
				}
			}
		}
		
		// Build new object w/ adjusted parameters
		return new WallGeom(newCurve, newAlignment, newThickness, newHeight, this.options);
	}
	
	/** returns true if this WallGeom is wrapped, i.e. its reference curve is closed; false otherwise.  */
	public boolean isWrapped() {
		return this.refCurve.isClosed();
	}

	/** like {@link #isWrapped()}, but also true if the first and last reference vertices coincide */
	private boolean looksWrapped() {
		if( this.isWrapped() ) { return true; }
		return looksWrapped(this.getReferenceVerts());
	}

	private static boolean looksWrapped(Point3d[] verts) {
		if( verts.length < 3 ) { return false; }
		return verts[0].epsilonEquals( verts[verts.length-1], 1e-9); 
	}	
	
	/**
	 * Returns a Mesh representation of this WallGeom.
	 * 
	 * @param xfOrNull optional transformation to apply to vertices; or null to skip transformation.
	 * @return a Mesh representation of this WallGeom.
	 */
	public Mesh toMesh( Matrix4d xfOrNull )	{
		final Point3d[] verts = this.getReferenceVerts();
		
		// no vertices in the base curve => empty mesh
		if( verts.length == 0 ) {
			// Zero reference vertices give an empty mesh, which getNumPrims also reports as 0
			// prims.
			return new Mesh(new Point3d[0], new int[0], (byte) 3, 4);
		}
		
		Point3d[] vertices = this.generateVerts(verts);
		
		// apply transformation?
		if( xfOrNull != null ) {
			for( Point3d p : vertices ) {
				xfOrNull.transform(p);
			}
		}

		// determine indices
		int[] indices = new int[this.getNumPrims(1) * 4];
		int stv = 0;
		
		int[] bottomFace = getFaceRange(Face.BOTTOM, indices.length/4);
		int[] topFace = getFaceRange(Face.TOP, indices.length/4);
		int[] side1Face = getFaceRange(Face.SIDE1, indices.length/4);
		int[] side2Face = getFaceRange(Face.SIDE2, indices.length/4);
		int[] startCapFace = getFaceRange(Face.ENDCAP_START, indices.length/4);
		int[] endCapFace = getFaceRange(Face.ENDCAP_END, indices.length/4);
		
		// Bottom vertices occupy [0, stbase) and top vertices occupy [stbase, 2*stbase). Reference
		// vertex k owns bottom indices 2k and 2k+1, and its top copies are at the same indices
		// plus stbase. Segment s therefore uses bottom vertices 2s to 2s+3.
		final int stbase = verts.length * 2; // num base vertices;
		
		// sides 1 & 2
		int[] firstSide = (this.alignment == Alignment.RIGHT) ? side1Face : side2Face;
		// Odd indices come from getOffsetPoints' second point, which lies on the curve for LEFT
		// and on the offset line for RIGHT. Swapping the range by alignment keeps SIDE1 on the
		// offset side of a LEFT or RIGHT wall, which is the face generateManipHandles attaches
		// thickness handles to.
		stv = firstSide[0] * 4;
		for( int s = 0; s < firstSide[1]; ++s ) {
			int bv = s << 1;   // bottom base vert
			int tv = bv + stbase; // top base vert
			// The order of the four indices sets each quad's winding. ThicknessHandle takes its
			// drag direction from a side quad's normal, and EndcapHandle takes its fallback
			// constraint from a cap's normal.
			indices[stv++] = bv + 1;
			indices[stv++] = bv + 3;
			indices[stv++] = tv + 3;
			indices[stv++] = tv + 1;
		}
		int[] secondSide = (this.alignment == Alignment.RIGHT) ? side2Face : side1Face;
		stv = secondSide[0] * 4;
		for( int s = 0; s < secondSide[1]; ++s ) {
			int bv = s << 1;   // bottom base vert
			int tv = bv + stbase; // top base vert
			indices[stv++] = bv + 2;
			indices[stv++] = bv;
			indices[stv++] = tv;
			indices[stv++] = tv + 2;
		}
		
		// bottom & top
		stv = bottomFace[0] * 4;
		for( int i =0; i < bottomFace[1]; ++i ) {
			int bv = i << 1;   // bottom base vert
			indices[stv++] = bv + 1;
			indices[stv++] = bv;
			indices[stv++] = bv + 2;
			indices[stv++] = bv + 3;
		}
		stv = topFace[0] * 4;
		for( int i =0; i < topFace[1]; ++i ) {
			int tv = (i << 1) + stbase; // top base vert
			indices[stv++] = tv;
			indices[stv++] = tv + 1;
			indices[stv++] = tv + 3;
			indices[stv++] = tv + 2;
		}

		// end caps
		if (startCapFace[1] > 0) {
			// The start cap joins the two bottom and two top points of reference vertex 0.
			stv = startCapFace[0] * 4;
			indices[stv++] = 0;
			indices[stv++] = 1;
			indices[stv++] = 1 + stbase;
			indices[stv++] = stbase;
		}
		if (endCapFace[1] > 0) {
			stv = endCapFace[0] * 4;
			// The end cap uses the last offset pair: bottom stbase-2 and stbase-1, and their top
			// copies.
			indices[stv++] = stbase - 1;
			indices[stv++] = stbase - 2;
			indices[stv++] = stbase * 2 - 2;
			indices[stv++] = stbase * 2 - 1;
		}

		return new Mesh(vertices, indices, (byte) 3, 4);
	}
	
	/** returns {first primitive index, primitive count} of the given face */
	public int[] getFaceRange(Face face) { return getFaceRange(face,getNumPrims(1)); }
	
	/** returns {first primitive index, primitive count} of the given face for the given total number of primitives */
	protected int[] getFaceRange(Face face, final int pl2_numPrims) { 
		if( pl2_numPrims == 0 ) {
			return new int[] { 0, 0 };
		} else if( pl2_numPrims == 2 ) {
			// special case for a single reference vertex: only the two endcaps, side-by-side.
			switch( face ) {
			// A single reference vertex yields 2 prims: the start cap at 0 and the end cap at 1.
			case ENDCAP_START:
				return new int[] { 0, 1 };
			case ENDCAP_END:
				return new int[] { 1, 1 };
			default:
				return new int[] { 0, 0 };
			}
		}
		// Each wall segment contributes four quads (two sides, bottom, top), so stripping the
		// endcaps and dividing by four gives the segment count. For example, 10 prims on an open
		// wall gives (10 - 2) >> 2 = 2 segments.
		final int numWallSeg = ( pl2_numPrims - getNumEndcaps() ) >> 2;
		int[] faceRange;
		// Primitive layout is [SIDE1 n][SIDE2 n][ENDCAP_START][ENDCAP_END][BOTTOM n][TOP n]. For
		// an open wall with n = 2 this is SIDE1 {0,2}, SIDE2 {2,2}, caps {4,1} and {5,1}, BOTTOM
		// {6,2}, TOP {8,2}. A wrapped wall has no caps, so BOTTOM starts at 2n and the cap ranges
		// have a count of 0. The endcap count comes from this object's isWrapped(), not from
		// pl2_numPrims.
		switch( face ) {
		case SIDE1:
			faceRange = new int[] { 0, numWallSeg };
			break;
		case SIDE2:
			faceRange = new int[] { numWallSeg, numWallSeg };
			break;
		case BOTTOM:
			faceRange = new int[] { numWallSeg*2 + getNumEndcaps(), numWallSeg };
			break;
		case TOP:
			faceRange = new int[] { numWallSeg*3 + getNumEndcaps(), numWallSeg };
			break;
		case ENDCAP_START:
			faceRange = new int[] { numWallSeg*2, getNumEndcaps() / 2 };
			break;
		case ENDCAP_END:
			faceRange = new int[] { numWallSeg*2 + 1, getNumEndcaps() / 2 };
			break;
		default:
			faceRange = null; 
		}
		return faceRange;
	}
	
	/** returns number of endcaps, i.e. 2 if this wall is open; 0 if it is closed. */
	public int getNumEndcaps() { return ( isWrapped() ) ? 0 : 2; }

	@Override
	public int getNumPrims( final int primLevel )
	{
		if( GeomUtil.test(primLevel, 1) )
		{
			// count vertices in reference curve
			int cverts = this.getReferenceVerts().length;
			if( cverts == 0 ) { return 0; }
			// N reference vertices give N-1 segments of four quads each, plus two endcaps when the
			// curve is open. For example, 3 open vertices give 2*4 + 2 = 10. A single vertex gives
			// only the 2 endcaps, which getFaceRange treats as a special case.
			return (cverts-1)*4 + getNumEndcaps();
		} else {
			return 0;
		}
	}

	@Override
	public Iterator<Byte> iteratePrimTypes( int start )
	{
		return theUtil.iterate((byte) 1, getNumPrims(1) - start);
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform)
	{
		// Six prims means exactly one open segment (1*4 + 2).
		if( getNumPrims(1) != 6 ) { return false; }
		Point3d start=null, end=null;
		if( this.refCurve instanceof ILinearCurve && ((ILinearCurve)this.refCurve).getNumVerts()==2 ) {
			Point3d p2 = ((ILinearCurve)this.refCurve).getVert(0);
			Point3d p3 = ((ILinearCurve)this.refCurve).getVert(1);
			if( xform != null && !xform.isIdentity() ) {
				Matrix4d xf = xform.getMatrix();
				p2 = Util3D.xform(xf, p2);
				p3 = Util3D.xform(xf, p3);
			}
			// The block is axis-aligned only when its single segment is horizontal and runs
			// parallel to X or Y after the optional transform.
			return ( theUtil.eq(p2.z, p3.z, 1e-6) &&
					 (theUtil.eq(p2.x, p3.x, 1e-6) || theUtil.eq(p2.y, p3.y, 1e-6)) );
		} else {
			return false;
		}
	}

	/**
	 * A wall with thickness or height of 1e-6 or less is flat.
	 */
	@Override
	public boolean isShell() { return (thickness <= 1e-6 || height <= 1e-6); }
	
	/**
	 * Constructs the vertices of this wall geometry from its reference vertices.
	 * 
	 * <p>The first half holds the bottom vertices (one pair of offset points per reference vertex);
	 * the second half holds the same vertices raised by {@link #height}.</p>
	 */
	public Point3d[] generateVerts() {
		return generateVerts(this.getReferenceVerts());
	}
	
	/**
	 * Constructs a set of vertices for this wall geometry using the base polygon passed in and the
	 * options and parameters of this object.
	 */
	protected Point3d[] generateVerts(Point3d... vertices) {
		
		// generate vertex buffer needed for representation of this wall geometry
		if( vertices.length == 0 ) {
			// 0 => nothing to build
			return new Point3d[0];
		} else if( vertices.length == 1 ) {
			// 1 => a single wall element 
			Point3d pt = vertices[0];
			// A single vertex gets a square of thickness along +Y, because there is no segment
			// direction.
			return new Point3d[] {
					new Point3d(pt.x, pt.y + this.thickness, pt.z),  // 0, bottom, offset by thickness
					new Point3d(pt),            					 // 1, bottom, at the point
					new Point3d(pt.x, pt.y + this.thickness, pt.z + this.height), // 2, top, offset by thickness
					new Point3d(pt.x, pt.y, pt.z + this.height)  // 3, top, at the point
			};
		}
		
        // Four points per reference vertex: an offset pair at the bottom and the same pair raised
        // to the top.
        final Point3d[] sVertices = new Point3d[vertices.length * 2 * 2];
        int pos = 0;
        final int numInVerts = vertices.length - 1;
        
        // compute normalized segment vectors
        final Vector3d[] vSegs = new Vector3d[numInVerts];
        for( int i = 0; i < numInVerts; ++i ) {
        	vSegs[i] = vectorN2d(vertices[i], vertices[i+1]);
        }
        
        // Wrapping is judged from this wall's own reference vertices, so callers are expected to
        // pass those.
        final boolean wrapped = looksWrapped();

        for( int i = 0; i < numInVerts; ++i ) { 
            final Point3d vStart = vertices[i];
            final Point3d vEnd = vertices[i + 1];

            // The corner points at vEnd are placed on the line through vEnd perpendicular to the
            // bisector of this segment and the next one, where it meets the offset lines of this segment.
            Vector3d vs = vSegs[i];

            Point3d[] segmentOffsets = getOffsetPoints(vStart, vEnd);
            
            // starting case; add first two points
            if( i == 0 ) {
            	sVertices[pos++] = new Point3d(segmentOffsets[0]);
            	sVertices[pos++] = new Point3d(segmentOffsets[1]);
            }
            
            // corner bisector; only when there is a next segment (always when wrapped) and it isn't parallel.
            Vector3d vaOpt = null;
            // The last corner of an open curve has no following segment, so va stays perpendicular
            // to that segment and the end is square. A wrapped curve turns its last corner toward
            // the first segment through the modulo.
            if( wrapped || i < numInVerts - 1 ) {
            	Vector3d ve = vSegs[ (i+1)%numInVerts ];
            	// Parallel or reversed neighbours (|dot| = 1) have no usable bisector: their sum
            	// is zero for a reversal. In that case va falls back to the segment direction.
            	if( !theUtil.eq( Math.abs(vs.dot(ve)), 1, 1e-6 ) ) {
            		vaOpt = Util3D.add( vs, ve );
            		vaOpt.normalize();
            	}
            }
            // determine va (angle adjustment vector)
           	Vector3d va = (vaOpt!=null) ? vaOpt : new Vector3d(vs);
           	// rotate va by 90 degrees in the XY plane
            double tmp = va.x;
            // Rotating (x, y) to (-y, x) turns the bisector into the mitre line through vEnd.
            va.x = -va.y;
            va.y = tmp;
            
            // intersect the line through vEnd along va with both offset lines of this segment
            double[] isectT0 = Inter3D.lineLineProximityT(vEnd, va, segmentOffsets[0], vs, 1e-6);
            // If an offset line can't be intersected, that corner point falls back to vEnd itself.
            double[] isectT1 = Inter3D.lineLineProximityT(vEnd, va, segmentOffsets[1], vs, 1e-6);

            // calculate final points (only offset if intersection can be established)
            Point3d sVertices0 = (isectT0!=null) ? Util3D.linePoint(vEnd, va, isectT0[0]) : new Point3d(vEnd);
            Point3d sVertices1 = (isectT1!=null) ? Util3D.linePoint(vEnd, va, isectT1[0]) : new Point3d(vEnd);
            
            // append the corner points
            sVertices[pos++] = sVertices0;
            sVertices[pos++] = sVertices1;
            
            // wrapped: the first pair of points is the last corner pair
            if( wrapped && i == (numInVerts-1) ) {
            	// First and last reference vertices coincide on a wrapped curve, so the square
            	// start pair is replaced by the mitred closing corner and the seam meets.
            	sVertices[0] = new Point3d(sVertices0);
            	sVertices[1] = new Point3d(sVertices1);
            }
        }
        
        // top vertices: bottom vertices raised by height
        Vector3d vOffset = new Vector3d(0, 0, this.height);
        int n = sVertices.length/2;
        // Two points for the first vertex plus two per segment give 2 + 2*(N-1) = 2N, exactly half
        // the buffer.
        assert pos == n;
        for( int i = 0; i < n; ++i ) {
            sVertices[i+n] = Util3D.add(sVertices[i], vOffset);
        }
        
        return sVertices;
	}

	/** 2-D point equality test ignoring the Z component */
	private static boolean equal2d(Point3d a, Point3d b) { return (a.x == b.x && a.y == b.y); }

	/** create normalized 2-D vector (Z component is 0) between two points */
	private static Vector3d vectorN2d(Point3d a, Point3d b) {
		Vector3d v = new Vector3d( b.x - a.x, b.y - a.y, 0 );
		v.normalize();
		return v;
	}
	
	/**
	 * Given a segment from {@code a} to {@code b}, with this wall geom's alignment style,
	 * and thickness, generate a set of two points representing the offsets 
	 * perpendicular to the line defined by {@code a} and {@code b}.
	 */
	private Point3d[] getOffsetPoints(final Point3d a, final Point3d b) {

        final double vSegThreshold = 0.000000000000001;

        Vector3d vSegNorm;
        // construct normal vector, v=(-y, x, 0), for a vector (x, y, 0); when the vector is near zero, apply
        // default normal
        final double sx = b.x - a.x;
        final double sy = b.y - a.y;
        // A segment shorter than the threshold in XY has no direction, so +X is used as its normal
        // instead of normalizing a zero vector.
        if( Math.abs(sx) < vSegThreshold && Math.abs(sy) < vSegThreshold ) {
            vSegNorm = new Vector3d(1, 0, 0);
        } else {
            // (-sy, sx) points to the left of the segment direction, so LEFT offsets add it and
            // RIGHT offsets subtract it.
            vSegNorm = new Vector3d(-sy, sx, 0);
            vSegNorm.normalize();
        }
        
        // compute wall offsets and return the appropriate set of vertices (for the current alignment)
        switch( this.alignment ) {
 
        // offsets for left alignment
        case LEFT:
            vSegNorm.scale(this.thickness);
            return new Point3d[] {
                    Util3D.add(a, vSegNorm), a
            };

        // offsets for right alignment
        case RIGHT:
            vSegNorm.scale(this.thickness);
            return new Point3d[] {
                    a, Util3D.sub(a, vSegNorm)
            };
            
        // offsets for center alignment
        default:
            // CENTER splits the thickness, so each side sits thickness/2 from the curve.
            vSegNorm.scale(this.thickness*0.5);
            return new Point3d[] {
                   Util3D.add(a, vSegNorm), Util3D.sub(a, vSegNorm)
            };
        }
	}
	
	/** reference curve vertices; lazy loaded from {@link #refCurve}. */
	private synchronized Point3d[] getReferenceVerts() {
		// All fields the cache depends on are final, so it never goes stale. The array is shared
		// between callers and must not be modified.
		if( this.d_refCurveVerts == null ) {
			this.d_refCurveVerts = getReferenceVerts(this.refCurve);
		}
		return this.d_refCurveVerts;
	}
	
	/** returns the vertices representing the given curve; not null, but is zero length if there are no vertices. */
	private static Point3d[] getReferenceVerts(ICurve refCurve) {
		List<ILinearCurve> linear = toLinear(refCurve);
		List<Point3d> verts;
		// An all-linear curve uses its exact vertices in order.
		if( !linear.isEmpty() ) {
			verts = new ArrayList<>();
			for( ILinearCurve lcur : linear ) {
				for( int i=0; i<lcur.getNumVerts(); ++i ) {
					Point3d p = lcur.getVert(i);
					// A piece that starts where the previous one ended shares that vertex; it is kept once.
					if( i == 0 && !verts.isEmpty() && equal2d(verts.get(verts.size()-1), p) ) { continue; }
					verts.add(p);
				}
			}
		} else {
	    	// retrieve curve segments to spec tolerance
	    	final Mesh segs = refCurve.getSegments(NONLINEAR_CURVE_TOL);
	    	// if no indices, return empty list
	    	if( segs.indices.length == 0 ) { return new Point3d[0]; }
	    	// Segment indices come in (start, end) pairs. Only starts are kept, skipping
	    	// consecutive XY repeats, and the final end is appended after the loop.
	    	verts = new ArrayList<>(segs.indices.length/2 - 1);
	    	Point3d prevPt = null;
	    	for( int i=0; i<segs.indices.length; i+=2 ) {
				Point3d currPt = segs.vertices[segs.indices[i]];
				if( prevPt == null || !equal2d(prevPt, currPt) ) { verts.add(currPt); }
				prevPt = currPt;
	    	}
			// The last index is the end of the final segment, which the loop never visits.
			Point3d currPt = segs.vertices[segs.indices[segs.indices.length-1]];
			if( prevPt == null || !equal2d(prevPt, currPt) ) { verts.add(currPt); }
		}
		
		return verts.toArray(new Point3d[verts.size()]);
	}

	@Override
	public boolean canExplode() { return true; }
	
	@Override
	public Collection<IGeom> explode(Collection<IGeom> dest_) {
		dest_.add(this.toMesh(null));
		return dest_;
	}

	@Override
	public void pickBox(Object owner, IElemSource<Boolean> dst, IIsectFilter filter, ConvexHull searchRegion,
			IBoxCollector out) throws CancelObjectPicking {
		if( filter.acceptGeomType(owner, GeomType.FACE) || filter.acceptGeomType(owner, GeomType.FACE_EDGE) ||
				filter.acceptGeomType(owner, GeomType.FACE_VERTEX) ) {
			Mesh mesh = toMesh(null);
			mesh.pickBox(owner, dst, filter, searchRegion, out);
		}
	}

	@Override
	public void pickPoints( IIsectCollector ptCol, IIsectFilter filter, Object owner, IElemSource<Boolean> dst, 
			Point3d rayOrigin, Vector3d rayDir, double maxDist, ITest<AABox> test) 
	{
		if( filter.acceptGeomType(owner, GeomType.FACE) || filter.acceptGeomType(owner, GeomType.FACE_EDGE) ||
				filter.acceptGeomType(owner, GeomType.FACE_VERTEX) || filter.acceptGeomType(owner, GeomType.FACE_CENTROID) ) {
			Mesh mesh = toMesh(null);
			mesh.pickPoints(ptCol, filter, owner, dst, rayOrigin, rayDir, maxDist, test);
		}
	}

	@Override
	public void find(ITest<AABox> test, IResult<? super FoundPrimitive> results) {
		Mesh mesh = toMesh(null);
		mesh.find(test, results);
	}

	@Override
	public void getAll( IResult<? super IPrimitive> out )
	{
		Mesh mesh = toMesh(null);
		mesh.getAll(out);
	}
	
	private static List<ILinearCurve> toLinear(ICurve curve)
	{
		ArrayList<ILinearCurve> retVal = new ArrayList<ILinearCurve>();
		// All or nothing: a single non-linear piece inside a PolyCurve makes the whole curve be
		// sampled through getSegments instead.
		if( !toLinear(curve, retVal) ) { return Collections.emptyList(); }
		return retVal;
	}
	private static boolean toLinear(ICurve curve, List<ILinearCurve> retVal) {
		if( curve instanceof ILinearCurve) {
			retVal.add((ILinearCurve) curve);
		} else if( curve instanceof PolyCurve ){
			PolyCurve pc = (PolyCurve) curve;
			for( ICurve c : pc.curves ) {
				if( !toLinear(c, retVal) ) { return false; }
			}
		} else {
			return false;
		}
		return true;
	}
	
	@Override
	public void generateManipHandles( Consumer<? super IHandle> out)
	{
		// we support interactive modifications to...
		// (1) the vertices that make up the reference line
		// (2) the thickness of each wall segment
		// (3) Heights of the top and bottom.
		// (4) the endcaps of open walls

		List<ILinearCurve> centerLines = toLinear(this.refCurve);
		if( centerLines.isEmpty() ) { return; }
		BiConsumer<ILinearCurve, Boolean> out2 = (l, isBottom) -> {
			l.generateManipHandles(h -> out.accept(new VertHandle(this, h, isBottom) ));
		};
		for( ILinearCurve l : centerLines ) {
			out2.accept(l, true);  // bottom verts
			// Top handles work on a copy of each curve raised by the wall height. VertHandle
			// lowers the result back down.
			out2.accept(l.transform(TransformUtil.translate(0,0,this.height).getInfo(), IGeom.XOPT_RETAIN_TYPE), false);  // top verts
		}

		// thickness handles
		Face[] faces = ( alignment == Alignment.CENTER ) ?
				new Face[] { Face.SIDE1, Face.SIDE2 } :
				new Face[]{ Face.SIDE1 };
		// A LEFT or RIGHT wall gets handles only on SIDE1, the offset face, because dragging the
		// curve side would move the reference curve. CENTER gets both sides.
		for( Face face : faces ) {
			int[] faceRng = getFaceRange( face );
			for( int i = faceRng[0]; i < faceRng[0] + faceRng[1]; ++i ) { out.accept( new ThicknessHandle( this, i ) ); }
		}

		// height handles
		out.accept( new HeightHandle( this, Face.BOTTOM ) );
		out.accept( new HeightHandle( this, Face.TOP ) );

		// endcap handles
		if( refCurve instanceof IManipulatable && !isWrapped() ) {
			List<IHandle> refHandles = new ArrayList<>();
			((IManipulatable)refCurve).generateManipHandles(refHandles::add);
			// Endcap handles wrap the first and last handle of the reference curve and are made
			// only for open walls.
			if( !refHandles.isEmpty() ) {
				out.accept(new EndcapHandle(this, Face.ENDCAP_START, refHandles.get(0)));
				out.accept(new EndcapHandle(this, Face.ENDCAP_END, refHandles.get(refHandles.size()-1)));
			}
		}
	}
	
	/**
	 * Validates that a new ICurve generated by the manipulation of the geom's previous reference curve is appropriate; if not
	 * throw a {@link ManipException}.
	 * 
	 * @param geom wall geom being manipulated
	 * @param newCurve new curve to validate
	 * @throws ManipException if the new curve is invalid.
	 */
	static void validateManippedCurve(WallGeom geom, ICurve newCurve) throws ManipException {
		// reject curves that go from an open curve to a closed one when w/ isManifold option 
		if( geom.testAnyOption(OPT_MANIFOLD) && !geom.refCurve.isClosed() &&
				(newCurve.isClosed() || looksWrapped(getReferenceVerts(newCurve)) ) ) { throw new ManipException(); }
	}

	/**
	 * Transforms under which a WallGeom stays a WallGeom.
	 */
	public static final IDOF DOF = new IDOF() {
		@Override
		public boolean accept(TransformInfo info) {
			// Either the individual transform list or the combined matrix may pass. Mirrors are
			// accepted only in the list form, and only when the plane's z component is zero.
			Predicate<TranslateXform> pRefCurveXform = Predicates.alwaysTrue();
			Predicate<RotateXform> pRotXform = (RotateXform xf) -> GeomUtil.isZRotation(xf, 1e-9);
			// X and Y scale must match so thickness scales the same in every horizontal direction.
			// Z scale must not be negative so height stays non-negative.
			Predicate<ScaleXform> pScaleXform = (ScaleXform xf) -> (xf.x == xf.y) && xf.z >= 0;
			return
				//		(transform list form)
				GeomUtil.testTransforms(info.xform, 
						pRefCurveXform, 
						(MirrorXform xf) -> theUtil.eq0(xf.plane.z, 1e-9),
						pRotXform, 
						pScaleXform, 
						(ITransform xf) -> xf.isIdentity()) ||
				//		(multiplied transform form)
				GeomUtil.testTransforms(info.getMatrix(), pRefCurveXform, pRotXform, pScaleXform );
			}
		@Override
		public void describeRules(Set<String> rules) {
			rules.add( Intl.intl("Rotation may only be about the Z-axis.") );
		}
		@Override
		public String toString() {
			return "WallGeom.DOF";
		}
	};

	/** placement of the wall relative to the reference curve */
	public enum Alignment {
		LEFT,    // left relative to the wall geom's reference curve direction
		RIGHT,   // right relative to the wall geom's reference curve direction
		CENTER;  // center relative to the wall geom's reference curve path.
		
		Alignment opposite() {
			switch( this ) {
			case LEFT: return RIGHT;
			case RIGHT: return LEFT;
			case CENTER:
			default:
				return this;
			}
		}
	}

	/** faces of a wall geom */
	public enum Face {
	    SIDE1,
	    SIDE2,
	    BOTTOM,
	    TOP,
	    ENDCAP_START,
	    ENDCAP_END;
	}

	/** Endcap handles for open wall geoms. Validates that the underlying curve is still open. */
	static class EndcapHandle implements IHandle {
		
		/** underlying geom object */
		private WallGeom d_geom;
		
		/** face that this handle is associated with. */
		private final Face d_face;
		
		/** Reference handle from underlying refCurve. */
		private final IHandle d_refHandle;
		
		/** transient pick location from {@link #begin(Point3d, ISnapConstraint)}; used to offset later pick locations
		 * onto the reference handle's vertex. */
		private Point3d t_pickLoc;
		
		/**
		 * Ctor.
		 * @param geom underlying wall geom.
		 * @param face endcap face of this handle.
		 * @param refHandle reference handle; this handle is a wrapper around it.
		 */
		public EndcapHandle(WallGeom geom, Face face, IHandle refHandle ) {
			d_geom = geom;
			d_face = face;
			d_refHandle = refHandle;
		}
		
		@Override
		public boolean equals(Object other) {
			// Handles are equal by face alone. A wall has at most one handle per endcap.
			return other == this ||	(other instanceof EndcapHandle	&& ((EndcapHandle) other).d_face == d_face);
		}
		
		@Override
		public IGeomNode getGeom() {
			int[] reqRng = d_geom.getFaceRange(d_face);
			// An endcap face always holds exactly one quad when it exists.
			assert reqRng[1] == 1;
			Mesh mesh = d_geom.toMesh(null);
			return GeomNodeUtil.newNode(mesh.getPrimitive(reqRng[0]));
		}
		
		@Override public Pair<SnapMode, IIsectFilter> getPickFilter() { return null; }

		@Override
		public ISnapConstraint getConstraint(Point3d pickLoc) {
			ISnapConstraint c = d_refHandle.getConstraint(pickLoc);
			if( c != null ) { return c; }  // if ref handle returns a constraint, use that.
			IPolygon g = (IPolygon) getGeom().getLocalGeom();
			return new LineConstraint(pickLoc, g.getNormal(true));
		}

		@Override
		public void begin(Point3d pickLoc, ISnapConstraint c) {
			this.t_pickLoc = pickLoc;
			IGeom ref = d_refHandle.getGeom().flatten().getLocalGeom();
			// Drags start from the reference vertex's exact location rather than the picked spot
			// on the cap.
			if( ref instanceof Point ) {  // extract exact geom location if one is available.
				pickLoc = ((Point)ref).loc;
			}
			d_refHandle.begin(pickLoc, c);
		}

		@Override
		public Object modify( Point3d pickLoc ) throws ManipException {
			IGeom ref = d_refHandle.getGeom().flatten().getLocalGeom();
			if( ref instanceof Point ) {
				// move the reference vertex by the offset of the pick location since the last call.
				final Vector3d offset = Util3D.vector( t_pickLoc, pickLoc );
				// Each call moves the reference vertex by the pick movement since the last call,
				// then advances t_pickLoc. For example, begin at (5,0,0) with the vertex at
				// (4,0,0), then modify at (6,0,0): the offset is (1,0,0) and the ref handle gets
				// (5,0,0).
				pickLoc = Util3D.add( ((Point)ref).loc, offset );
				t_pickLoc = Util3D.add( t_pickLoc, offset );
			}
			d_geom = finalize( d_refHandle.modify(pickLoc) );
			return d_geom; 
		}
		
		@Override
		public Object end() {
			try {
				// If the final curve is rejected, the failure is logged and the last accepted wall
				// is returned.
				Object newGeom = d_refHandle.end();
				d_geom = finalize(newGeom);
			} catch( ManipException e ) {
				TeciLogging.log( LOGGER, e );			
			}
			// Clearing the pick location means a new begin() is needed before further modify()
			// calls.
			t_pickLoc = null;
			return d_geom;
		}
		
		/**
		 * Validate and create the final {@link WallGeom} returned by this handle
		 * @param obj unverified manipped object
		 * @return new {@link WallGeom}
		 * @throws ManipException if the {@link WallGeom} isn't accepted.
		 */
		private WallGeom finalize(Object obj) throws ManipException {
			if( !(obj instanceof ICurve) ) { throw new ManipException(); }
			ICurve newCurve = (ICurve)obj;
			WallGeom.validateManippedCurve(d_geom, newCurve);
			return new WallGeom(newCurve, this.d_geom.alignment, this.d_geom.thickness, this.d_geom.height, this.d_geom.options);
		}
	}

	/** Handle for moving the top or bottom of the wall vertically. */
	static class HeightHandle extends AExtrudeHandle<WallGeom> {
	    private final Face d_face;

	    public HeightHandle(WallGeom geom, Face face) {
	        super(geom);
	        d_face = face;
	    }

	    @Override
	    public boolean equals(Object other) {
	        return super.equals(other) && (other instanceof HeightHandle)
	                && ((HeightHandle) other).d_face == d_face;
	    }

	    @Override
	    public IGeomNode getGeom() {
	        // get face range
	        int[] reqRng = getManipGeom().getFaceRange(d_face);
	        Mesh mesh = getManipGeom().toMesh(null);
	        List<IGeom> prims = new ArrayList<>(reqRng[1]);
	        for (int i = reqRng[0]; i < reqRng[0] + reqRng[1]; ++i) { prims.add(mesh.getPrimitive(i)); }
	        return GeomNodeUtil.newNode(GeomUtil.group(prims));
	    }

	    @Override
	    protected WallGeom extrude(WallGeom geom, Vector3d dir, double extrudeDist) throws ManipException {
	        // NOTE: dir is ignored since the movement is always vertical
	        if (d_face == Face.TOP) {
	            double newHeight = geom.height + extrudeDist;
	            if (newHeight < 0) { newHeight = 0; }  // if we've inadvertently gone under 0.
	            // A manifold wall may not reach zero height. Negative heights are clamped to 0
	            // first.
	            if (newHeight == 0 && geom.testAnyOption(OPT_MANIFOLD)) { throw new ManipException(); }
	            return new WallGeom(geom.refCurve, geom.alignment, geom.thickness, newHeight, geom.options);
	        } else {
	            // raise the bottom by the extrude amount, at most up to the top
	            double zLoc = extrudeDist;
	            // The bottom can rise at most to the top. For example, height 3 raised by 1 moves
	            // the curve up 1 and leaves height 2, so the top stays put. A raise of 5 is capped
	            // at 3, giving height 0.
	            if (zLoc > geom.height) { zLoc = geom.height; }
	            double newHeight = geom.height - zLoc;
	            if (newHeight == 0 && geom.testAnyOption(OPT_MANIFOLD)) { throw new ManipException(); }
	            // transform curve to new z location
	            TransformInfo xf = TransformUtil.translate(0, 0, zLoc).getInfo();
	            ICurve newCurve = geom.refCurve.transform(xf, IGeom.XOPT_RETAIN_TYPE);
	            return new WallGeom(newCurve, geom.alignment, geom.thickness, newHeight, geom.options);
	        }
	    }

	    @Override
	    protected Vector3d getExtrudeDir(WallGeom geom) { return GeomConstants.VEC3D_ZPOS; }
	}

	/**
	 * Handle for changing the thickness of the wall. The handle's geometry is the side quad
	 * of a wall segment and the direction of the move is its normal.
	 */
	static class ThicknessHandle extends AExtrudeHandle<WallGeom> {
	    /** face index */
	    private final int d_faceIx;

	    /** ctor */
	    public ThicknessHandle(WallGeom geom, int faceIx) {
	        super(geom);
	        d_faceIx = faceIx;
	    }

	    @Override
	    public boolean equals(Object other) {
	        return super.equals(other)
	                && (other instanceof ThicknessHandle && ((ThicknessHandle) other).d_faceIx == d_faceIx);
	    }

	    @Override
	    public IGeomNode getGeom() {
	        Mesh m = getManipGeom().toMesh(null);
	        return GeomNodeUtil.newNode(m.getPrimitive(d_faceIx));
	    }

	    @Override
	    protected Vector3d getExtrudeDir(WallGeom geom) {
	        // retrieve the face and determine its normal
	        Mesh mgeom = getManipGeom().toMesh(null);
	        // The drag direction is this side quad's normal, so it depends on toMesh's winding.
	        Quad f = (Quad) mgeom.getPrimitive(d_faceIx);
	        return f.getNormal(true);
	    }

	    /**
	     * A CENTER wall keeps the curve midway, so moving one side by d needs the thickness to
	     * grow by 2d. For example, thickness 0.2 dragged 0.05 outward becomes 0.3.
	     */
	    @Override
	    protected WallGeom extrude(WallGeom geom, Vector3d dir, double extrudeDist) throws ManipException {
	        // NOTE: dir is ignored; only the extrude distance is used
	        // if CENTER, multiply x2
	        if (geom.alignment == Alignment.CENTER) { extrudeDist *= 2; }
	        // set new thickness; a negative thickness inverts the alignment, a zero thickness is rejected for manifold walls.
	        double newThickness = geom.thickness + extrudeDist;
	        Alignment newAlignment = geom.alignment;
	        // Dragging a side past the curve flips LEFT and RIGHT and keeps the magnitude. CENTER
	        // stays CENTER.
	        if (newThickness < 0) { // negative thickness forces the alignment to invert (LEFT <=> RIGHT)
	            newAlignment = geom.alignment.opposite();
	            newThickness = -newThickness;
	        } else if (newThickness == 0 && geom.testAnyOption(OPT_MANIFOLD)) {
	            throw new ManipException();
	        }
	        return new WallGeom(geom.refCurve, newAlignment, newThickness, geom.height, geom.options);
	    }
	}

	/**
	 * Handles vertex dragging for a WallGeom object.
	 */
	static class VertHandle implements IHandle {

		/** underlying geom object; updated on modify(Point3d) and end(). */
		private WallGeom geom;
		
		/** manip handle for reference line */
		private final IHandle handle;
		
		/** true = modify bottom points of wall, false = modify top points of wall */
		private final boolean bottom;
		
		/**
		 * Ctor. Initialize handle with geom and the reference line handle.
		 * 
		 * @param geom underlying geom object to manipulate
		 * @param handle manipulation handle to use
		 * @param bottom true = at bottom points of wall, false = at top points of wall.
		 */
		public VertHandle( WallGeom geom, IHandle handle, boolean bottom ) {
			this.geom = geom;
			this.handle = handle;
			this.bottom = bottom;
		}

		@Override
		public boolean equals(Object other) {
			// Equality depends on both the wrapped curve handle and the top/bottom flag, because
			// each curve handle appears twice.
			return other == this ||
					( other instanceof VertHandle && ((VertHandle)other).handle.equals(handle) &&
							((VertHandle)other).bottom == bottom );
		}

		@Override
		public IGeomNode getGeom() { return handle.getGeom(); }

		@Override
		public Pair<SnapMode, IIsectFilter> getPickFilter() { return handle.getPickFilter(); }

		@Override
		public ISnapConstraint getConstraint( Point3d pickLoc ) { return handle.getConstraint( pickLoc ); }

		@Override
		public void begin(Point3d pickLoc, ISnapConstraint constraint) {
			handle.begin(pickLoc, constraint);
		}

		@Override
		public Object modify(Point3d pickLoc) throws ManipException {
			Object newCurveObj = handle.modify( pickLoc );
			// handle test that verifies that it is a curve and that it hasn't gone non-manifold 
			this.geom = modify( newCurveObj );
			return geom;
		}

		@Override
		public Object end() {
			try {
				Object newCurveObj = handle.end();
				this.geom = modify(newCurveObj);
			} catch( ManipException e ) {
				TeciLogging.log(WallGeom.LOGGER, e);
			}
			return this.geom;
		}
		
		/**
		 * Set the reference curve of the underlying geometry.  Ignored if the
		 * passed-in object is not an ICurve.
		 * 
		 * @param newCurveObj manipulated reference curve
		 * @throws ManipException if the new curve is invalid according to the manipulation rules.
		 */
		protected WallGeom modify( Object newCurveObj ) throws ManipException {
			if( newCurveObj instanceof ICurve ) {
				ICurve newCurve = (ICurve)newCurveObj;
				// Top handles were built on a curve raised by height, so the result is lowered
				// back to the wall's base.
				if( !this.bottom ) { // if top, we need to move the curve back down by the wall height.
					newCurve = newCurve.transform(TransformUtil.translate(0, 0, -this.geom.height).getInfo(), IGeom.XOPT_RETAIN_TYPE);
				}
				WallGeom.validateManippedCurve(this.geom, newCurve);
				return new WallGeom( newCurve, this.geom.alignment, this.geom.thickness, this.geom.height, this.geom.options );
			}
			return this.geom;
		}
		
	}
	
}
