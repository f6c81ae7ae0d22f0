/*
 * Places a 2D java.awt Shape in 3D through a local-to-world matrix and exposes it as geometry,
 * keeping the world-to-local inverse in a soft cache. An Area is treated as one face (AreaFace),
 * and any other shape as a set of curves (ShapeCurve), one for each subpath that has drawing
 * segments. Picking, finding and collecting never walk the path directly: they explode the
 * geometry into those primitives and delegate. The primitives' point picking goes back to the
 * static pickPoints, which moves the ray into shape space, intersects the local z = 0 plane and
 * reports vertex, edge or face hits in world coordinates. The shape is transient, so custom
 * serialization writes it after the default fields and puts it back into the final field on read.
 */
package melvotra.geometry.objs;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.AreaUtil;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.GeomConstants;
import melvotra.geometry.Inter2D;
import melvotra.geometry.Inter3D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.ShapeUtil;
import melvotra.geometry.Spline2D;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.geometry.search.IResult;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.GeomType;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class ShapeGeom implements IGeom {
	static final long serialVersionUID = 1L;

	/**
	 * Shape does not extend Serializable, so this field is skipped by default serialization and
	 * carried by writeObject/readObject through ShapeUtil instead.
	 */
	public final transient Shape shape;
	/**
	 * Maps shape coordinates (x, y, 0) to world coordinates; transform() composes new matrices to
	 * the left of it.
	 */
	public final Matrix4d lwXform;
	/**
	 * Lazily filled by getWLXform; the soft reference may be cleared under memory pressure, and
	 * being transient it is also empty after deserialization, in which case the inverse is simply
	 * recomputed.
	 */
	private transient SoftReference<Matrix4d> wlXformRef;

	/**
	 * Construct a ShapeGeom
	 * 
	 * @param shape
	 *          the <strong>immutable</strong> shape the define the geometry.
	 * @param matrix
	 *          the matrix transforming shape coordinates to local coordinates.
	 */
	public ShapeGeom(Shape shape, Matrix4d matrix) {
		// Both arguments are kept by reference; the shape must stay unchanged because exploded
		// primitives and transformed copies share the same instance.
		this.shape = shape;
		lwXform = matrix;
	}

	/**
	 * Construct a ShapeGeom
	 * 
	 * @param shape
	 *          the <strong>immutable</strong> shape the define the geometry.
	 * @param plane
	 *          the plane the shape lies in.
	 */
	public ShapeGeom(Shape shape, Plane3d plane) {
		this(shape, Util.getLocalToWorldXform(plane));
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		// Order matters: default fields (lwXform) first, then the shape, exactly as readObject
		// reads them back.
		stream.defaultWriteObject();
		ShapeUtil.writeShape(stream, shape);
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		Shape tmpShape = ShapeUtil.readShape(stream);
		try {
			// The field is final, so it is set after construction through the reflective helper;
			// any failure is rethrown as IOException so deserialization fails instead of leaving a
			// null shape.
			theUtil.assignFinalField(this, ShapeGeom.class, "shape", tmpShape);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	static Matrix4d invertOrIdentity(Matrix4d matrix) {
		// A singular matrix yields the identity instead of an exception, so callers always get a
		// matrix, though then it is not a true inverse.
		return Util3D.invertNoThrow(matrix).orElse(GeomConstants.IDENTITY4d);
	}

	/**
	 * Get the world to local transform.
	 * 
	 * @return returns the world to local transform, should never return
	 *         <code>null</code>.
	 */
	public Matrix4d getWLXform() {
		// On a cache hit the same Matrix4d instance is returned each time, so callers that modify
		// it would corrupt the cached inverse.
		Matrix4d wlXform = wlXformRef != null ? wlXformRef.get() : null;
		if (wlXform == null) {
			wlXform = invertOrIdentity(lwXform);
			wlXformRef = new SoftReference<Matrix4d>(wlXform);
		}
		return wlXform;
	}

	@Override
	public boolean isAxisAlignedBlock(TransformInfo xform) {
		return false;
	}

	@Override
	public boolean isShell() {
		return true;
	}

	@Override
	public IGeom optimize(IPointOptimizer optimizer) {
		return this;
	}

	@Override
	public AABox getBoundingBox(AABox result) {
		// Adds the shape's bounds, mapped through lwXform, to the caller's box, so the box
		// accumulates rather than being reset.
		result.add(ShapeUtil.getBounds(shape, lwXform));
		return result;
	}

	@Override
	public IDOF getDOF() {
		return IDOF.INVERTIBLE;
	}

	@Override
	public IDOF getRetainingDOF() {
		return IDOF.INVERTIBLE;
	}

	@Override
	public IGeom transform(TransformInfo tinfo, int flags) {
		if (tinfo.isIdentity()) {
			return this;
		}
		// The result is tinfo * lwXform, so the new transform is applied after the existing
		// placement; e.g. a pure translation by (1,0,0) shifts the whole shape by one unit in
		// world space while the 2D shape is shared unchanged. The flags are not used.
		Matrix4d matrix = new Matrix4d(tinfo.getMatrix());
		matrix.mul(lwXform);
		return new ShapeGeom(shape, matrix);
	}

	@Override
	public int getNumPrims(int primTypes) {
		// With bit 1 set an Area reports exactly one face; it never reports curves.
		if (shape instanceof Area) {
			// an Area is counted as a single face.
			return (primTypes & 1) != 0 ? 1 : 0;
		}
		// Non-Area shapes only count curves, and only when bit 2 is requested.
		if ((primTypes & 2) == 0) {
			return 0;
		}

		int curves = 0;
		int segs = 0;
		final double[] coords = new double[6];
		PathIterator iter = shape.getPathIterator(null);
		// Counts subpaths with at least one non-move segment (close counts too); e.g. moveTo,
		// lineTo, lineTo, moveTo, moveTo, lineTo gives 2, because the repeated move-to closes
		// nothing. getCurves splits by the same rule, so its curve count matches this number.
		while (!iter.isDone()) {
			switch (iter.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				if (segs > 0) {
					curves++;
				}
				segs = 0;
				break;
			default:
				segs++;
			}
			iter.next();
		}
		if (segs > 0) {
			curves++;
		}
		return curves;
	}

	@Override
	public Iterator<Byte> iteratePrimTypes(int primTypeMask) {
		if (shape instanceof Area) {
			return theUtil.iterate((byte) 1, 1);
		}
		return theUtil.iterate((byte) 2, getNumPrims(2) - primTypeMask);
	}

	@Override
	public boolean canExplode() {
		return true;
	}

	@Override
	public Collection<IGeom> explode(Collection<IGeom> geoms) {
		if (shape instanceof Area) {
			// The AreaFace is created unflipped and shares lwXform and the cached inverse with
			// this geometry.
			geoms.add(new AreaFace((Area) shape, lwXform, getWLXform(), false));
		} else {
			// break into curves, don't worry about being a closed Shell.
			getCurves(geoms, shape, lwXform, getWLXform());
		}
		return geoms;
	}

	/*
	 * add the curves of shape to collection.
	 */
	static void getCurves(Collection<? super ICurve> collection, Shape shape, Matrix4d lw, Matrix4d wl) {
		// Builds one Path2D per subpath, emitting it at the next move-to only if it received
		// segments; a move-to that directly follows another just moves the pending start point,
		// since Path2D replaces a trailing move-to.
		int segs = 0;
		final double[] coords = new double[6];
		Path2D path = new Path2D.Double();

		PathIterator iter = shape.getPathIterator(null);
		while (!iter.isDone()) {
			int type = iter.currentSegment(coords);
			if (type == PathIterator.SEG_MOVETO) {
				if (segs > 0) {
					collection.add(new ShapeCurve(path, lw, wl));
					path = new Path2D.Double();
				}
				segs = 0;
			} else {
				segs++;
			}
			// The segment is copied after the split check, so the move-to that triggered a new
			// path becomes the first segment of that new path.
			switch (type) {
			case PathIterator.SEG_MOVETO:
				path.moveTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_LINETO:
				path.lineTo(coords[0], coords[1]);
				break;
			case PathIterator.SEG_QUADTO:
				path.quadTo(coords[0], coords[1], coords[2], coords[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				path.curveTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
				break;
			case PathIterator.SEG_CLOSE:
				path.closePath();
				break;
			}
			iter.next();
		}
		// Flushes the last subpath; a trailing lone move-to produces no curve.
		if (segs > 0) {
			collection.add(new ShapeCurve(path, lw, wl));
		}
	}

	/**
	 * Fresh primitives are built on every call, so each pick pays the cost of exploding the shape
	 * before GeomGroup does the work.
	 */
	@Override
	public void pickBox(Object gid, IElemSource<Boolean> instanceTrues, IIsectFilter filter,
			ConvexHull localHull, IBoxCollector pickInfos) throws CancelObjectPicking {
		// pick by exploding instead of peeping inside the path.
		new GeomGroup(explode(new ArrayList<>())).pickBox(gid, instanceTrues, filter, localHull, pickInfos);
	}

	/**
	 * Same explode-and-delegate approach as pickBox, grouped through GeomUtil.group instead.
	 */
	@Override
	public void find(ITest<AABox> boxTest, IResult<? super FoundPrimitive> result) {
		// simply explode.
		GeomUtil.group(explode(new ArrayList<>())).find(boxTest, result);
	}

	@Override
	public void getAll(IResult<? super IPrimitive> geoms) {
		// simply explode.
		for (IGeom geom : explode(new ArrayList<>())) {
			geom.getAll(geoms);
		}
	}

	/**
	 * Point picking also goes through the exploded primitives, which in turn call the static
	 * pickPoints below.
	 */
	@Override
	public void pickPoints(IIsectCollector collector, IIsectFilter filter, Object gid, IElemSource<Boolean> instanceTrues,
	    Point3d origin, Vector3d ray, double rayRadius, ITest<AABox> intersects) {
		// simply explode.
		new GeomGroup(explode(new ArrayList<>())).pickPoints(collector, filter, gid, instanceTrues, origin, ray, rayRadius,
		    intersects);
	}

	/**
	 * Used by ShapePrimitive to pickPoints.
	 */
	static void pickPoints(IPrimitive holder, IIsectCollector collector, IIsectFilter filter, Object gid,
	    Point3d origin, Vector3d ray, ITest<AABox> intersects, Shape shape, Matrix4d lw, Matrix4d wl) {
		// Picks vertex, edge and face types according to whether the shape is an Area; non-Area
		// shapes have no face type, so pick3 stays null and isectOn3 is false.
		GeomType pick1, pick2;
		GeomType pick3;

		if (shape instanceof Area) {
			pick1 = GeomType.FACE_VERTEX;
			pick2 = GeomType.FACE_EDGE;
			pick3 = GeomType.FACE;
		} else {
			pick1 = GeomType.EDGE_VERTEX;
			pick2 = GeomType.EDGE;
			pick3 = null;
		}

		boolean isectOn1 = filter.acceptGeomType(gid, pick1);
		boolean isectOn2 = filter.acceptGeomType(gid, pick2);
		boolean isectOn3 = pick3 != null && filter.acceptGeomType(gid, pick3);
		// Nothing is computed when the filter rejects all three types for this gid.
		if (!isectOn1 && !isectOn2 && !isectOn3) {
			return;
		}

		// Only edge and face tests need the ray in shape space; vertices are reported straight
		// through lw. The ray is normalized again because wl may scale it.
		if (isectOn2 || isectOn3) {
			origin = Util3D.xform(wl, origin);
			ray = Util3D.xform(wl, ray);
			ray.normalize();
		}
		if (isectOn1) {
			getVerts(holder, collector, gid, pick1, shape, lw);
		}
		if (isectOn2) {
			getClosestToEdges(holder, collector, gid, origin, ray, pick2, shape, lw);
		}
		if (isectOn3) {
			getFaceIsect((IFace) holder, collector, gid, origin, ray, shape, lw);
		}
	}

	/**
	 * Add the move-to and line-to vertices of shape to the pickinfos.
	 */
	private static void getVerts(IPrimitive holder, IIsectCollector pickInfos, Object gid, GeomType type, Shape shape,
	    Matrix4d lxform) {
		// Reports only move-to and line-to end points; the end points of quadratic and cubic
		// segments are not reported as vertices.
		final PathIterator pathIter = shape.getPathIterator(null);
		final double[] coords = new double[6];

		while (!pathIter.isDone()) {
			int type2 = pathIter.currentSegment(coords);
			switch (type2) {
			case PathIterator.SEG_MOVETO:
			case PathIterator.SEG_LINETO:
				pickInfos.addNonFace(gid, ShapeUtil.extract3d(lxform, coords, 0), type, -1, NO_ELEMENTS);
				break;
			default:
				break;
			}
			pathIter.next();
		}
	}

	/**
	 * For closed or open shells, find place closest to ray on any edge.
	 */
	private static void getClosestToEdges(IPrimitive holder, IIsectCollector pickInfos, Object gid,
	    Point3d origin, Vector3d ray, GeomType type, Shape shape, Matrix4d lxform) {
		// using the local z plane must eliminate curves that don't hit 'z plane'
		final Point3d hit = new Point3d();
		// Intersects the shape-space ray with the plane z = 0 using a 1e-9 tolerance; when there
		// is no hit (such as a ray parallel to the plane) no edge candidates are added.
		if (!Inter3D.lineZPlaneIntersection(hit, origin, ray, 0, 1e-9)) {
			return;
		}
		final Point2d pt = new Point2d(hit.x, hit.y);
		final double[] coords = new double[6];

		Point2d first = null;
		Point2d p0 = null, p1 = null;
		final PathIterator pathIter = shape.getPathIterator(null);
		while (!pathIter.isDone()) {
			switch (pathIter.currentSegment(coords)) {
			case PathIterator.SEG_MOVETO:
				first = ShapeUtil.extract2d(coords, 0);
				p0 = first;
				p1 = first;
				break;
			case PathIterator.SEG_LINETO:
				p1 = ShapeUtil.extract2d(coords, 0);
				// One candidate is added per segment, not only the overall nearest one; choosing
				// among them is left to the collector.
				Point2d nearest = Inter2D.nearestToLineSeg(pt, p0, p1);
				pickInfos.addNonFace(gid, ShapeUtil.xform(lxform, nearest.x, nearest.y), type, -1, NO_ELEMENTS);
				break;
			case PathIterator.SEG_QUADTO:
				p1 = ShapeUtil.extract2d(coords, 0);
				Point2d p2 = ShapeUtil.extract2d(coords, 2);
				// For a quadratic, coords[0..1] is the control point and coords[2..3] the end, so
				// p1 is reassigned to the end point before p0 is advanced.
				nearest = nearestToQuadraticSpline(pt, p0, p1, p2);
				pickInfos.addNonFace(gid, ShapeUtil.xform(lxform, nearest.x, nearest.y), type, -1, NO_ELEMENTS);
				p1 = p2;
				break;
			case PathIterator.SEG_CUBICTO:
				p1 = ShapeUtil.extract2d(coords, 0);
				p2 = ShapeUtil.extract2d(coords, 2);
				Point2d p3 = ShapeUtil.extract2d(coords, 4);
				nearest = nearestToCubicSpline(pt, p0, p1, p2, p3);
				pickInfos.addNonFace(gid, ShapeUtil.xform(lxform, nearest.x, nearest.y), type, -1, NO_ELEMENTS);
				p1 = p3;
				break;
			case PathIterator.SEG_CLOSE:
				// close shape with line segment
				if (!p1.equals(first)) {
					nearest = Inter2D.nearestToLineSeg(pt, p1, first);
					pickInfos.addNonFace(gid, ShapeUtil.xform(lxform, nearest.x, nearest.y), type, -1, NO_ELEMENTS);
				}
				break;
			}
			p0 = p1;
			pathIter.next();
		}
	}

	private static Point2d nearestToQuadraticSpline(Point2d pt, Point2d p0, Point2d p1, Point2d p2) {
		Spline2D.Quadratic spline = new Spline2D.Quadratic(p0, p1, p2);
		// The nearest point comes from the closest parameter t that Spline2D finds, evaluated back
		// on the same spline.
		double t = spline.getClosestT(pt);
		return spline.get(t);
	}

	private static Point2d nearestToCubicSpline(Point2d pt, Point2d p0, Point2d p1, Point2d p2, Point2d p3) {
		Spline2D.Cubic spline = new Spline2D.Cubic(p0, p1, p2, p3);
		double t = spline.getClosestT(pt);
		return spline.get(t);
	}

	private static void getFaceIsect(IFace face, IIsectCollector pickInfos, Object gid, Point3d origin, Vector3d ray,
	    Shape shape, Matrix4d lw) {
		// use local z plane.
		final Point3d hit = new Point3d();
		if (!Inter3D.lineZPlaneIntersection(hit, origin, ray, 0, 1e-9)) {
			return;
		}
		// The hit is accepted only if Shape.contains reports it inside the 2D shape, using the
		// shape's own rules for boundary points.
		if (!shape.contains(new Point2D.Double(hit.x, hit.y))) {
			return;
		}

		// The face and normal are supplied lazily; the normal is local +Z, or -Z for a flipped
		// AreaFace, mapped through lw.
		pickInfos.addFace(gid, ShapeUtil.xform(lw, hit.x, hit.y), 0, () -> {
			return face;
		}, () -> Util3D.xform(lw, (face instanceof AreaFace && ((AreaFace) face).flipped) ? GeomConstants.VEC3D_ZNEG
		    : GeomConstants.VEC3D_ZPOS), NO_ELEMENTS);
	}

	/**
	 * An AreaFace is a face primitive represented by a <code>Area</code> and two
	 * transformation matrices.
	 */
	public static class AreaFace extends ShapePrimitive<Area> implements IPlanarFace {

		private static final long serialVersionUID = 1L;

		/**
		 * True if the orientation is flipped from the underlying <tt>lwXform</tt>.
		 */
		public final boolean flipped;

		/**
		 * Construct a AreaFace.
		 * 
		 * @param area
		 *          the area
		 * @param lw
		 *          the local to world transform
		 * @param wl
		 *          the world to local transform
		 * @param flipped
		 *          if the normal should be flipped compared to the orientation
		 *          defined by the plane associated with lwXform.
		 */
		public AreaFace(Area area, Matrix4d lw, Matrix4d wl, boolean flipped) {
			// wl is expected to be the inverse of lw; this constructor does not check it.
			super(area, lw, wl);
			this.flipped = flipped;
		}

		@Override
		public IFace optimize(IPointOptimizer optimizer) {
			return this;// TODO optimize stored shape
		}

		@Override
		public IFace flipOrient() {
			// Reverses the boundary and toggles flipped while keeping both matrices, so applying
			// it twice restores the original orientation flag.
			return new AreaFace(ShapeUtil.reverseBoundary(shape), lwXform, wlXform, !flipped);
		}

		@Override
		public IPolygon toPoly(double minEdgeLength) {
			// The polygon is built in world space from lwXform and then reversed when this face is
			// flipped.
			IPolygon poly = AreaUtil.toPoly(shape, lwXform, minEdgeLength);
			if (flipped) {
				poly = poly.flipOrient();
			}
			return poly;
		}

		@Override
		public Plane3d getPlaneIfValid(boolean shouldFlip) {
			// face normal determine by plane direction and orientation
			Plane3d plane = Util.getPlane(lwXform);
			// The plane from lwXform is negated when flipped equals shouldFlip; e.g. flipped false
			// with shouldFlip false returns the negated plane, while flipped true with shouldFlip
			// false returns it unchanged.
			if ((flipped == shouldFlip)) {
				plane = plane.negate();
			}
			return plane;
		}

		@Override
		public int getPrimType() {
			return 1;
		}

		@Override
		public Point3d project(Point3d pt) {
			return Util.getPlane(lwXform).projectOntoPlane(pt);
		}

		@Override
		public PointClassify classify(Point3d pt, double error) {
			// The point is moved into shape space and its z is dropped, so any point whose
			// projection falls inside counts as INSIDE; the error tolerance is not used.
			Point3d wlPt = Util3D.xform(wlXform, pt);
			return shape.contains(wlPt.x, wlPt.y) ? PointClassify.INSIDE : PointClassify.OUTSIDE;
		}

		@Override
		public void getBoundary(List<ICurve> result) {
			// covert to curves
			ShapeGeom.getCurves(result, shape, lwXform, wlXform);
		}

		@Override
		public IFace transform(TransformInfo tinfo, int flags) {
			if (tinfo.isIdentity()) {
				return this;
			}
			Matrix4d matrix = new Matrix4d(tinfo.getMatrix());
			matrix.mul(lwXform);
			// The inverse is recomputed from the combined matrix, falling back to identity when it
			// is singular.
			return new AreaFace(shape, matrix, ShapeGeom.invertOrIdentity(matrix), flipped);
		}

		@Override
		public void pickBox(final Object gid, IElemSource<Boolean> center, final IIsectFilter filter,
				ConvexHull localHull, IBoxCollector pickInfos) throws CancelObjectPicking {
			// pick on polygon output
			if (filter.acceptGeomType(gid, GeomType.FACE) || filter.acceptGeomType(gid, GeomType.FACE_EDGE)
					|| filter.acceptGeomType(gid, GeomType.FACE_VERTEX)) {
				// Converts to a polygon with a fixed 1e-3 minimum edge length on every call, but
				// only when the filter accepts at least one face-related type.
				AreaUtil.toPoly(shape, lwXform, 1e-3).pickBox(gid, Elements.ALL_CREASE, filter, localHull, pickInfos);
			}
		}

		/**
		 * Triangulation goes through the same intermediate polygon conversion, using the caller's
		 * minimum edge length.
		 */
		@Override
		public Pair<Mesh, Boolean> triangulate(double minEdgeLen, boolean flip) {
			// need to convert to intermediate polygon
			return AreaUtil.toPoly(shape, lwXform, minEdgeLen).triangulate(minEdgeLen, flip);
		}
	}

	/**
	 * A curve primitive made of one subpath of a non-Area shape, placed in 3D by the shared
	 * matrices.
	 */
	public static class ShapeCurve extends ShapePrimitive<Shape> implements ICurve {

		private static final long serialVersionUID = -7694351870829991193L;

		public ShapeCurve(Shape shape, Matrix4d lw, Matrix4d wl) {
			super(shape, lw, wl);
		}

		@Override
		public int getPrimType() {
			// Type 2 matches the curve bit used by getNumPrims and iteratePrimTypes.
			return 2;
		}

		@Override
		public ICurve optimize(IPointOptimizer optimizer) {
			return this;
		}

		@Override
		public ShapeCurve reverse() {
			// Only the path direction changes; both matrices are kept as they are.
			return new ShapeCurve(ShapeUtil.reverseBoundary(shape), lwXform, wlXform);
		}

		@Override
		public ICurve transform(TransformInfo tinfo, int xopts) {
			if (tinfo.isIdentity()) {
				return this;
			}
			Matrix4d matrix = new Matrix4d(tinfo.getMatrix());
			matrix.mul(lwXform);
			return new ShapeCurve(shape, matrix, ShapeGeom.invertOrIdentity(matrix));
		}

		@Override
		public void pickBox(Object gid, IElemSource<Boolean> center, IIsectFilter filter,
				ConvexHull localHull, IBoxCollector pickInfos) throws CancelObjectPicking {
			if (!filter.acceptGeomType(gid, GeomType.EDGE) && !filter.acceptGeomType(gid, GeomType.EDGE_VERTEX)) {
				return;
			}

			// Every segment index from the polyline is mapped to 0, so a hit anywhere on the curve
			// is reported as this single primitive.
			pickInfos = new AdjustIxBoxCollector(pickInfos, ix -> {
				return 0;
			});
			// pick uses polyline segment, local verticies will be same
			getSegments(1e-3).pickBox(gid, Elements.ALL_CREASE, filter, localHull, pickInfos);
		}

		@Override
		public Point3d project(Point3d pt, double error) {
			// Projection is not available for shape curves; any call throws.
			throw new UnsupportedOperationException();
		}

		@Override
		public Mesh getSegments(double minEdgeLen) {
			final double[] coords = new double[6];
			final int[] indices;
			final Point3d[] cp;
			Point3d first = null;

			List<Point3d> cps = new ArrayList<>();
			// The iterator is flattened with minEdgeLen, so only move-to, line-to and close
			// segments reach the switch; each point is mapped to world space through lwXform.
			final PathIterator pathIter = ShapeUtil.getPathIterator(shape, null, minEdgeLen);

			while (!pathIter.isDone()) {
				switch (pathIter.currentSegment(coords)) {
				case PathIterator.SEG_MOVETO:
					assert cps.isEmpty();
					first = ShapeUtil.extract3d(lwXform, coords, 0);
					cps.add(first);
					break;
				case PathIterator.SEG_LINETO:
					cps.add(ShapeUtil.extract3d(lwXform, coords, 0));
					break;
				case PathIterator.SEG_CLOSE:
					// Close repeats the first point, so the closing segment becomes the last pair
					// of consecutive points.
					cps.add(first);
					break;
				}
				pathIter.next();
			}

			cp = cps.toArray(new Point3d[cps.size()]);
			int i = 0;
			final int end = cp.length - 1;
			// Each pair of consecutive points forms one segment; e.g. 4 points give end = 3 and
			// indices 0,1,1,2,2,3.
			indices = new int[end * 2];
			for (int p = 0; p < end; p++) {
				indices[i++] = p;
				indices[i++] = p + 1;
			}

			return new Mesh(cp, indices, (byte) 1);
		}
	}

	/**
	 * Partial implementation for primitives built on shapes.
	 */
	public abstract static class ShapePrimitive<T extends Shape> extends APrimitive {

		private static final long serialVersionUID = 7214927285832809884L;
		/**
		 * the <strong>immutable</strong> shape the define the geometry.
		 */
		public final T shape;
		/**
		 * lwXform and wlXform are stored exactly as passed; subclasses rely on them being mutual
		 * inverses for picking and classification.
		 */
		public final Matrix4d lwXform;
		public final Matrix4d wlXform;

		public ShapePrimitive(T shape, Matrix4d lw, Matrix4d wl) {
			this.shape = shape;
			this.lwXform = lw;
			this.wlXform = wl;
		}

		/**
		 * Accumulates into the caller's box like ShapeGeom.getBoundingBox.
		 */
		public AABox getBoundingBox(AABox result) {
			result.add(ShapeUtil.getBounds(shape, lwXform));
			return result;
		}

		public IDOF getDOF() {
			return IDOF.FREE;
		}

		public IDOF getRetainingDOF() {
			return IDOF.FREE;
		}

		/**
		 * The collector is wrapped so every reported index becomes 0, because a shape primitive
		 * exposes no sub-elements; the actual tests are done by ShapeGeom.pickPoints using this
		 * primitive's shape and matrices.
		 */
		@Override
		public void pickPoints(IIsectCollector collector, final IIsectFilter filter, final Object gid,
				IElemSource<Boolean> center, Point3d origin, Vector3d ray, double ixRadius, ITest<AABox> intersects) {

			// adjust the collector id to always be 0.
			collector = new AdjustIxIsectCollector(collector, ix -> {
				return 0;
			});

			ShapeGeom.pickPoints(this, collector, filter, gid, origin, ray, intersects, shape, lwXform, wlXform);
		}

	}
}
