/*
 * Models a rectangle lying in a plane perpendicular to one coordinate axis. It stores the axis
 * index, the coordinate of that plane, and a 2D min/max box over the other two axes: U,V is Y,Z
 * for X, X,Z for Y, and X,Y for Z. A flipped flag reverses the corner order and the normal.
 * getPoint alone defines the corner order; toQuad, triangulate and transformAligned build on it,
 * and getNormalIfValid and getPlaneIfValid agree with its winding. Transforms keep the type only
 * on the aligned path and otherwise yield a Quad. The nested handles build a fresh immutable
 * rectangle on each modify call.
 */
package melvotra.geometry.objs;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util3D;
import melvotra.geometry.manip.APlaneHandle;
import melvotra.geometry.manip.IHandle;
import melvotra.geometry.manip.IManipulatable;
import melvotra.geometry.manip.ManipException;
import melvotra.geometry.objs.node.GeomNodeUtil;
import melvotra.geometry.objs.node.IGeomNode;
import melvotra.geometry.objs.transform.TransformInfo;
import melvotra.scene3d.navtools.SnapMode;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.scene3d.picking.ISnapConstraint;
import melvotra.scene3d.picking.PlanarConstraint;
import melvotra.util.Pair;
import melvotra.util.theUtil;

/**
 * An axis-aligned rectangle.
 */
public class AARectangle extends AFace implements IManipulatable,
        IPolygon
{
    static final long serialVersionUID = 1;

    // Axis constants
    /** Axis X index */
    public static final byte X = 0;
    /** Axis Y index */
    public static final byte Y = 1;
    /** Axis Z index */
    public static final byte Z = 2;

    // Axis identifier which rectangle is perpendicular to
    public final byte d_plane;
    // Value on plane of intersection
    public final double d_planeVal;

    // 2d coordinates of bounding box, one coordinate implicit by plane
    /** lowest U coordinate in plane e.g. Y, Z when X is perpendicular */
    public final double d_minx;
    /** lowest V coordinate in plane */
    public final double d_miny;
    /** highest U coordinate in plane */
    public final double d_maxx;
    /** highest V coordinate in plane */
    public final double d_maxy;

    // Orientation
    public final boolean flipped;

    /**
     * Default is the unit square [0,1]x[0,1] in the plane z = 0, unflipped.
     */
    public AARectangle() {
        this(Z, 0, 0, 0, 1, 1, false);
    }

    /**
     * Construct spec.
     * 
     * @param plane
     *            axis perpendicular to this rectangle
     * @param planeVal
     *            value on plane of intersection
     * @param min1
     *            lower U coordinate
     * @param min2
     *            lower V coordinate
     * @param max1
     *            upper U coordinate
     * @param max2
     *            upper V coordinate
     * @param flipped
     *            orientation
     */
    public AARectangle(byte plane, double planeVal, double min1, double min2, double max1, double max2,
            boolean flipped) {
        // Values are stored as given with no ordering check; construct is the path that sorts each
        // axis so min <= max.
        d_minx = min1;
        d_miny = min2;
        d_maxx = max1;
        d_maxy = max2;
        d_plane = plane;
        d_planeVal = planeVal;
        this.flipped = flipped;
    }

    @Override
    public IPolygon optimize(IPointOptimizer optimizer) {
        // A rectangle has no points to reduce, so this same instance is returned whatever the
        // optimizer.
        return this;
    }

    /**
     * Creates a rectangle from two bounding corners and a flipped flag.
     * 
     * @param pt1
     *            first corner
     * @param pt2
     *            opposite corner
     * @param tol
     *            tolerance for the corners to share a coordinate
     * @param flipped
     *            orientation
     * @return the rectangle, or null if the corners share no coordinate
     */
    public static AARectangle construct(Point3d pt1, Point3d pt2, double tol, boolean flipped) {
        byte d_plane;
        double planeVal;
        double min1, min2, max1, max2;
        // See if x is bounded
        if (theUtil.eq(pt1.x, pt2.x, tol)) {
            // Axes are tried in X, Y, Z order, so corners equal in two axes take the first match.
            // The plane value comes from pt1 alone: pt1 (1,2,3) and pt2 (1,5,0) give plane X at 1
            // with U [2,5] and V [0,3].
            d_plane = X;
            planeVal = pt1.x;
            min1 = Math.min(pt1.y, pt2.y);
            max1 = Math.max(pt1.y, pt2.y);
            min2 = Math.min(pt1.z, pt2.z);
            max2 = Math.max(pt1.z, pt2.z);
        } else if (theUtil.eq(pt1.y, pt2.y, tol)) {
            // See if y is bounded
            d_plane = Y;
            planeVal = pt1.y;
            min1 = Math.min(pt1.x, pt2.x);
            max1 = Math.max(pt1.x, pt2.x);
            min2 = Math.min(pt1.z, pt2.z);
            max2 = Math.max(pt1.z, pt2.z);
        } else if (theUtil.eq(pt1.z, pt2.z, tol)) {
            // See if z is bounded
            d_plane = Z;
            planeVal = pt1.z;
            min1 = Math.min(pt1.x, pt2.x);
            max1 = Math.max(pt1.x, pt2.x);
            min2 = Math.min(pt1.y, pt2.y);
            max2 = Math.max(pt1.y, pt2.y);
        } else {
            // No axis bounds rectangle
            return null;
        }
        return new AARectangle(d_plane, planeVal, min1, min2, max1, max2, flipped);
    }

    /**
     * Each rectangle built by flipOrient, transformAligned and both handle types passes through
     * here, so an override sees every one of them; this version returns the argument itself.
     */
    public AARectangle modify(AARectangle newRect) {
        return newRect;
    }

    @Override
    public AARectangle flipOrient() {
        // Same bounds with the flag inverted, which reverses the corner order in getPoint and
        // negates the normal and the plane.
        return modify(new AARectangle(d_plane, d_planeVal, d_minx, d_miny, d_maxx, d_maxy, !flipped));
    }

    @Override
    public AABox getBoundingBox(AABox inout) {
        // Two opposite corners are enough for an axis-aligned extent; an unknown d_plane adds
        // nothing and returns inout unchanged.
        switch (d_plane) {
        case X:
            inout.addPoint(d_planeVal, d_minx, d_miny);
            inout.addPoint(d_planeVal, d_maxx, d_maxy);
            break;
        case Y:
            inout.addPoint(d_minx, d_planeVal, d_miny);
            inout.addPoint(d_maxx, d_planeVal, d_maxy);
            break;
        case Z:
            inout.addPoint(d_minx, d_miny, d_planeVal);
            inout.addPoint(d_maxx, d_maxy, d_planeVal);
            break;
        }
        return inout;
    }

    @Override
    public void getBoundary(List<ICurve> inout) {
        PolyUtil.getBoundary(inout, this);
    }

    /** Get the min coordinate on the plane. */
    public Point2d getMin() {
        return new Point2d(d_minx, d_miny);
    }

    /** Get the max coordinate on the plane. */
    public Point2d getMax() {
        return new Point2d(d_maxx, d_maxy);
    }

    @Override
    public IDOF getDOF() {
        return IDOF.FREE;
    }

    /**
     * ALIGNED here matches the branch in transform that keeps the AARectangle type.
     */
    @Override
    public IDOF getRetainingDOF() {
        return IDOF.ALIGNED;
    }

    private AARectangle transformAligned(TransformInfo xform) {
        // The bounding-box corners are mapped through the matrix and rebuilt with a 1e-9
        // tolerance, so their images must still share one coordinate. construct always gives an
        // unflipped result, so the flag is recomputed below.
        Matrix4d mat = xform.getMatrix();
        AABox bounds = getBoundingBox(new AABox());
        Point3d min = Util3D.xform(mat, bounds.getMin());
        Point3d max = Util3D.xform(mat, bounds.getMax());
        AARectangle rect = construct(min, max, 1e-9, false);
        if (rect == null)
            return modify(rect);
        // Orientation follows the winding of the transformed corners.
        Point3d p0 = getPoint(0, 0);
        Point3d p1 = getPoint(0, 1);
        Point3d p2 = getPoint(0, 2);
        mat.transform(p0);
        mat.transform(p1);
        mat.transform(p2);
        Vector3d e1 = new Vector3d();
        e1.sub(p1, p0);
        Vector3d e2 = new Vector3d();
        e2.sub(p2, p1);
        Vector3d n = new Vector3d();
        n.cross(e1, e2);
        // The winding normal of the first three transformed corners is compared with the new
        // rectangle's +axis normal. For example, a matrix that negates x maps the Z-square corners
        // (0,0),(1,0),(1,1) to (0,0),(-1,0),(-1,1). Their cross product points along -Z, the dot
        // product is negative, and newFlipped becomes true.
        boolean newFlipped = n.dot(rect.getNormalIfValid(true)) < 0;
        return modify(new AARectangle(rect.d_plane, rect.d_planeVal, rect.d_minx, rect.d_miny, rect.d_maxx,
                rect.d_maxy, newFlipped));
    }

    @Override
    public IPolygon transform(TransformInfo xform, int flags) {
        // The identity returns this instance. The aligned branch runs only when the flags ask to
        // keep the type and the transform is accepted as ALIGNED; everything else becomes a Quad
        // carrying the full matrix.
        if (xform.isIdentity()) {
            return this;
        } else if (GeomUtil.test(flags, IGeom.XOPT_RETAIN_TYPE) && xform.isAccepted(IDOF.ALIGNED)) {
            return transformAligned(xform);
        } else {
            // Must handle this general case as a Quad.
            return toQuad(xform.getMatrix());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AARectangle))
            return false;
        AARectangle that = (AARectangle) o;
        // Plane value and 2D bounds use exact double equality, and orientation counts, so
        // rectangles differing only in flipped are unequal.
        return d_plane == that.d_plane && d_planeVal == that.d_planeVal && getMin().equals(that.getMin())
                && getMax().equals(that.getMax()) && flipped == that.flipped;
    }

    @Override
    public int hashCode() {
        // Sums the same components that equals compares, so equal rectangles hash alike.
        return d_plane + theUtil.hashCode(d_planeVal) + getMin().hashCode() + getMax().hashCode() + Boolean.hashCode(flipped);
    }

    /**
     * Convert to a Quad in the same orientation
     * 
     * @param mat
     *            optional transform to use
     * @return equivalent transformed quad
     */
    public Quad toQuad(final Matrix4d mat) {
        // getPoint returns fresh points, so transforming them in place leaves this rectangle
        // untouched. The quad also keeps the flipped winding, and a null mat gives the
        // untransformed quad.
        final Point3d _00 = getPoint(0, 0);
        final Point3d _10 = getPoint(0, 1);
        final Point3d _11 = getPoint(0, 2);
        final Point3d _01 = getPoint(0, 3);
        if (mat != null) {
            mat.transform(_00);
            mat.transform(_10);
            mat.transform(_11);
            mat.transform(_01);
        }
        return new Quad(_00, _10, _11, _01);
    }

    @Override
    public Vector3d getNormalIfValid(boolean side) {
        Vector3d normal;
        switch (d_plane) {
        case X:
            normal = new Vector3d(1, 0, 0);
            break;
        case Y:
            normal = new Vector3d(0, 1, 0);
            break;
        case Z:
        default:
            normal = new Vector3d(0, 0, 1);
            break;
        }
        // side true on an unflipped rectangle gives the +axis, which matches the winding of
        // getPoint. The other three combinations follow from this rule, and an unknown d_plane is
        // treated as Z.
        if (side == flipped)
            normal.negate();
        return normal;
    }

    @Override
    public Plane3d getPlaneIfValid(boolean side) {
        Plane3d eq;
        switch (d_plane) {
        case X:
            // The plane value sits in the constant term: a Z rectangle at 5 gives (0,0,1,-5).
            // Unlike the normal, an unknown axis returns null.
            eq = new Plane3d(1, 0, 0, -d_planeVal);
            break;
        case Y:
            eq = new Plane3d(0, 1, 0, -d_planeVal);
            break;
        case Z:
            eq = new Plane3d(0, 0, 1, -d_planeVal);
            break;
        default:
            // invalid dimension
            return null;
        }
        // Same side rule as getNormalIfValid, so the plane and the normal agree.
        if (side == flipped)
            eq.negateEq();
        return eq;
    }

    @Override
    public int getNumLoops() {
        return 1;
    }

    @Override
    public int getNumPoints(int loop) {
        // There is only one loop; the assertion is the sole guard on the index.
        assert loop == 0;
        return 4;
    }

    @Override
    public Point3d getPoint(int loop, int corner) {
        assert (corner < 4 && loop == 0);

        // Flipping maps corner k to 3-k, reversing the traversal: for a flipped Z square
        // [0,1]x[0,1], corner 0 is (0,1) and corner 1 is (1,1).
        if (flipped)
            corner = 3 - corner;
        switch (d_plane) {
        case X:
            switch (corner) {
            case 0:
                return new Point3d(d_planeVal, d_minx, d_miny);
            case 1:
                return new Point3d(d_planeVal, d_maxx, d_miny);
            case 2:
                return new Point3d(d_planeVal, d_maxx, d_maxy);
            case 3:
            default:
                return new Point3d(d_planeVal, d_minx, d_maxy);
            }
        case Y:
            // This case walks V before U so that, unflipped, the cross product of successive edges
            // points along +Y (Z x X). The X and Z cases give +X and +Z the same way.
            switch (corner) {
            case 0:
                return new Point3d(d_minx, d_planeVal, d_miny);
            case 1:
                return new Point3d(d_minx, d_planeVal, d_maxy);
            case 2:
                return new Point3d(d_maxx, d_planeVal, d_maxy);
            case 3:
            default:
                return new Point3d(d_maxx, d_planeVal, d_miny);
            }
        case Z:
        default:
            switch (corner) {
            case 0:
                return new Point3d(d_minx, d_miny, d_planeVal);
            case 1:
                return new Point3d(d_maxx, d_miny, d_planeVal);
            case 2:
                return new Point3d(d_maxx, d_maxy, d_planeVal);
            case 3:
            default:
                return new Point3d(d_minx, d_maxy, d_planeVal);
            }
        }
    }

    @Override
    public Pair<Mesh, Boolean> triangulate(double minEdge, boolean falseVertNorms) {
        // Triangulation reuses Quad with the untransformed corners.
        return toQuad(null).triangulate(minEdge, falseVertNorms);
    }

    @Override
    public PointClassify classify(Point3d pt, double tol) {
        // The plane coordinate of pt is ignored, so a point off the plane but over the rectangle
        // can still be INSIDE or ON_BOUNDARY.
        switch (d_plane) {
        case X:
            return classify(pt.y, pt.z, d_minx, d_maxx, d_miny, d_maxy, tol);
        case Y:
            return classify(pt.x, pt.z, d_minx, d_maxx, d_miny, d_maxy, tol);
        default:
            return classify(pt.x, pt.y, d_minx, d_maxx, d_miny, d_maxy, tol);
        }
    }

    private static PointClassify classify(double u, double v, double uMin, double uMax, double vMin, double vMax,
            double tol) {
        // A point past any bound by more than tol is OUTSIDE; otherwise, being within tol of any
        // edge gives ON_BOUNDARY. With bounds [0,1]x[0,1] and tol 0.01, (0.005,0.5) is
        // ON_BOUNDARY, (0.5,0.5) is INSIDE and (1.1,0.5) is OUTSIDE.
        if (!theUtil.ge(u, uMin, tol) || !theUtil.le(u, uMax, tol) || !theUtil.ge(v, vMin, tol) || !theUtil.le(v, vMax, tol)) {
            return PointClassify.OUTSIDE;
        } else if (theUtil.eq(u, uMin, tol) || theUtil.eq(u, uMax, tol) || theUtil.eq(v, vMin, tol) || theUtil.eq(v, vMax, tol)) {
            return PointClassify.ON_BOUNDARY;
        } else {
            return PointClassify.INSIDE;
        }
    }

    /**
     * Handle for moving a corner of the rectangle within its plane.
     */
    public static class VertHandle implements IHandle {
        /**
         * Indices into the {minx, miny, maxx, maxy} array from getCoords; one U index paired with
         * one V index selects a corner.
         */
        public static final int MIN_X = 0, MIN_Y = 1, MAX_X = 2, MAX_Y = 3;
        private AARectangle geom;
        /**
         * Clamp limits are fixed at construction. The handled pair is unlimited and the other two
         * hold the opposite edges, so the dragged corner cannot cross them.
         */
        private final double[] bounds; //{minXBound, minYBound, maxXBound, maxYBound}
        /**
         * The two indices this handle edits, U first.
         */
        private final int[] coords;

        @SuppressWarnings("InconsistentOverloads")
        public VertHandle(AARectangle rect, int xInd, int yInd) {
            geom = rect;
            // the handled coords are limited only by min/max double value
            double[] lims = { -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
            // For MIN_X, MIN_Y on U [0,4] and V [0,3], bounds become {-MAX, -MAX, 4, 3}.
            bounds = getCoords(rect);
            bounds[xInd] = lims[xInd];
            bounds[yInd] = lims[yInd];
            coords = new int[] { xInd, yInd };
        }

        @Override
        public boolean equals(Object o) {
            // Identity rests on the handled index pair only, not on the rectangle.
            return o == this || o instanceof VertHandle && Arrays.equals(((VertHandle) o).coords, coords);
        }

        @Override
        public Pair<SnapMode, IIsectFilter> getPickFilter() {
            return null;
        }

        private static double[] getCoords(AARectangle rect) {
            return new double[] { rect.d_minx, rect.d_miny, rect.d_maxx, rect.d_maxy };
        }

        @Override
        public IGeomNode getGeom() {
            return GeomNodeUtil.newNode(new Point(getLocation()));
        }

        protected Point3d getLocation() {
            // Reads the handled corner from the current geom and puts the plane coordinate back at
            // the axis position.
            double[] coords = getCoords(geom);
            double x = coords[this.coords[0]];
            double y = coords[this.coords[1]];
            double pv = geom.d_planeVal;
            switch (geom.d_plane) {
            case X:
                return new Point3d(pv, x, y);
            case Y:
                return new Point3d(x, pv, y);
            case Z:
                return new Point3d(x, y, pv);
            default:
                assert false;
                return null;
            }
        }

        @Override
        public ISnapConstraint getConstraint(Point3d originalLoc) {
            // The drag is held to a planar constraint built from the face's side-true plane.
            return new PlanarConstraint(geom.getPlane(true));
        }

        /**
         * No setup is needed; all state lives in geom and bounds.
         */
        @Override
        public void begin(Point3d originalLoc, ISnapConstraint constraint) {
        }

        @Override
        public AARectangle modify(Point3d loc) throws ManipException {
            double x, y;
            // The location is reduced to U,V by dropping the plane axis, then clamped by bounds.
            // Dragging the min corner of U [0,4] to u = 5 stores 4.
            switch (geom.d_plane) {
            case X:
                x = loc.y;
                y = loc.z;
                break;
            case Y:
                x = loc.x;
                y = loc.z;
                break;
            case Z:
                x = loc.x;
                y = loc.y;
                break;
            default:
                throw new ManipException();
            }
            // Clamp coords to ensure we dont degenerate
            if (x < bounds[0]) {
                x = bounds[0];
            } else if (x > bounds[2]) {
                x = bounds[2];
            }
            if (y < bounds[1]) {
                y = bounds[1];
            } else if (y > bounds[3]) {
                y = bounds[3];
            }
            // set the appropriate coordinate
            double[] coords = getCoords(geom);
            coords[this.coords[0]] = x;
            coords[this.coords[1]] = y;
            // geom is replaced, so later calls and end build on the latest rectangle.
            geom = geom.modify(new AARectangle(geom.d_plane, geom.d_planeVal, coords[0], coords[1], coords[2], coords[3],
                    geom.flipped));
            return geom;
        }

        @Override
        public Object end() {
            // Returns the rectangle from the last modify call, or the starting one if there was
            // none.
            return geom;
        }
    }

    /**
     * Handle for moving the rectangle along its normal.
     */
    public static class PlaneHandle extends APlaneHandle<AARectangle> {
        public PlaneHandle(AARectangle geom) {
            super(geom);
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && o instanceof PlaneHandle;
        }

        @Override
        public IGeomNode getGeom() {
            return GeomNodeUtil.newNode(getManipGeom());
        }

        @Override
        protected Vector3d getPlaneNormal(AARectangle geom) {
            return geom.getPlane(true).getNormal();
        }

        @Override
        protected AARectangle modify(AARectangle geom, double diff) {
            // Shifts only the plane value by diff, keeping the bounds and the orientation.
            return geom.modify(new AARectangle(geom.d_plane, geom.d_planeVal + diff, geom.d_minx, geom.d_miny, geom.d_maxx,
                    geom.d_maxy, geom.flipped));
        }
    }

    @Override
    public void generateManipHandles(Consumer<? super IHandle> handles) {
        // Adds one corner handle for each min/max combination, then one handle that moves the
        // whole plane.
        handles.accept(new VertHandle(this, VertHandle.MIN_X, VertHandle.MIN_Y));
        handles.accept(new VertHandle(this, VertHandle.MIN_X, VertHandle.MAX_Y));
        handles.accept(new VertHandle(this, VertHandle.MAX_X, VertHandle.MIN_Y));
        handles.accept(new VertHandle(this, VertHandle.MAX_X, VertHandle.MAX_Y));
        handles.accept(new PlaneHandle(this));
    }
}
