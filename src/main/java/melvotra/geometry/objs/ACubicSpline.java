package melvotra.geometry.objs;

import java.util.ArrayList;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.AABox;
import melvotra.geometry.ConvexHull;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.elem.Elements;
import melvotra.geometry.objs.elem.IElemSource;
import melvotra.geometry.search.ITest;
import melvotra.scene3d.picking.CancelObjectPicking;
import melvotra.scene3d.picking.IIsectFilter;
import melvotra.util.theMath;
import melvotra.util.theUtil;

/**
 * Base of cubic splines whose coordinates are represented as
 * <code>f(u) = au^3 + bu^2 + cu + d</code> where <code>0 &lt;= u &lt;= 1</code>.
 */
public abstract class ACubicSpline extends ACurve implements IParametricCurve {
    static final long serialVersionUID = 1;

    /**
     * Each axis follows a*u^3 + b*u^2 + c*u + d. At u = 0 the point is (dx, dy, dz); at u = 1 it
     * is the sum a+b+c+d per axis.
     */
    public final double ax, bx, cx, dx;
    public final double ay, by, cy, dy;
    public final double az, bz, cz, dz;

    public ACubicSpline(double ax, double bx, double cx, double dx, double ay, double by, double cy, double dy,
                        double az, double bz, double cz, double dz) {
        this.ax = ax;
        this.ay = ay;
        this.az = az;

        this.bx = bx;
        this.by = by;
        this.bz = bz;

        this.cx = cx;
        this.cy = cy;
        this.cz = cz;

        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /**
     * The array needs at least 12 entries in the order x a,b,c,d, then y a,b,c,d, then z a,b,c,d.
     */
    public ACubicSpline(double[] coeff) {
        this(coeff[0], coeff[1], coeff[2], coeff[3],
                coeff[4], coeff[5], coeff[6], coeff[7],
                coeff[8], coeff[9], coeff[10], coeff[11]);
    }

    @Override
    public abstract ACubicSpline reverse();

    /**
     * Return the point on the curve for a given u.
     * 
     * @param u
     *            parametric u
     * @return point on the curve
     */
    @Override
    public Point3d get(double u) {
        double u2 = u * u;
        double u3 = u2 * u;
        return new Point3d(ax * u3 + bx * u2 + cx * u + dx,
                ay * u3 + by * u2 + cy * u + dy,
                az * u3 + bz * u2 + cz * u + dz);
    }

    @Override
    public Vector3d getTangent(double u, Orient o, boolean norm) {
        // Derivative 3a*u^2 + 2b*u + c, so at u = 0 the tangent is (cx, cy, cz). Normalization
        // uses a 1e-12 threshold for near-zero tangents.
        double u2 = u * u;
        Vector3d tan = new Vector3d(3 * ax * u2 + 2 * bx * u + cx,
                3 * ay * u2 + 2 * by * u + cy,
                3 * az * u2 + 2 * bz * u + cz);
        if (o == Orient.NEGATIVE)
            tan.negate();
        if (norm)
            Util3D.safeNormalize(tan, 1e-12);
        return tan;
    }

    public double[] getIsects(Plane3d plane, double eps) {
        // Substituting the curve into x*px + y*py + z*pz + w = 0 gives a cubic in u whose roots
        // are the crossings.
        double[] coefs = theMath.solveCubic(plane.x * ax + plane.y * ay + plane.z * az,
                plane.x * bx + plane.y * by + plane.z * bz,
                plane.x * cx + plane.y * cy + plane.z * cz,
                plane.x * dx + plane.y * dy + plane.z * dz + plane.w);
        ArrayList<Double> dbls = new ArrayList<>(coefs.length);
        for (int ii = 0; ii < coefs.length; ++ii) {
            // Roots within eps of [0, 1] are clamped into it; roots farther out become NaN and are
            // dropped. The result can be empty.
            double crv = Util.clampTIfValid(coefs[ii], 0, 1, eps);
            if (!Double.isNaN(crv)) {
                dbls.add(crv);
            }
        }
        return theUtil.toDoubleArray(dbls);
    }

    /**
     * Project a 3D point to a plane then move to object space.
     * 
     * @param pt
     *            point to project
     * @param pl
     *            plane to project to
     * @param toObj
     *            transform from proj. coordinate system to object
     * @return projected point
     */
    protected static Point3d project(Point3d pt, Plane3d pl, Matrix4d toObj) {
        Point3d proj = pl.projectOntoPlane(pt);
        // The projected point is transformed in place; pt itself is not modified.
        toObj.transform(proj);
        return proj;
    }

    /**
     * Creates a set of line segments approximating the curve from a fixed number of uniform samples.
     * 
     * @param eps
     *            unused
     * @return a line mesh approximating the curve
     */
    @Override
    public Mesh getSegments(final double eps) {

        // eps is ignored. 25 samples give 24 segments with dt = 1/24, from u = 0 up to exactly u =
        // 1.
        final int segs = 25;
        final Point3d[] pts = new Point3d[segs];
        final double dt = 1d / (segs - 1);

        // Construct the vertices
        for (int i = 0; i < pts.length; ++i) {
            pts[i] = get(i * dt);
        }

        // Construct elements
        final int[] eleIndices = new int[2 * (pts.length - 1)]; // each pair encodes a line segment

        // Encode segment pairs
        for (int seg = 0; seg < pts.length - 1; ++seg) {
            eleIndices[seg * 2] = seg;
            eleIndices[seg * 2 + 1] = seg + 1;
        }

        return new Mesh(pts, eleIndices, (byte) 1);
    }

    /**
     * Sum of the 24 chord lengths. Chords never exceed the arc they span, so this is never more
     * than the true curve length.
     */
    public double length(final double eps) {
        // Get lines
        Mesh crves = getSegments(eps);
        // Calculate distance
        double dist = 0;
        for (int ii = 0; ii < crves.indices.length; ii += 2) {
            Point3d begin = crves.vertices[crves.indices[ii]];
            Point3d end = crves.vertices[crves.indices[ii + 1]];
            dist += begin.distance(end);
        }

        return dist;
    }

    @Override
    public AABox getBoundingBox(AABox inout) {
        // todo clever algebraic solution? Check find stationary points of derivative?
        return getSegments(0.001).getBoundingBox(inout);
    }

    @Override
    public void pickPoints(IIsectCollector inputCollector, IIsectFilter filter, Object owner,
            IElemSource<Boolean> selection,
            Point3d loc, Vector3d dir,
            double pickRadius, ITest<AABox> bounds) {
        // Every hit on a sampled segment is reported as element 0, so results refer to the spline
        // as a whole rather than to individual segments.
        AdjustIxIsectCollector collector = new AdjustIxIsectCollector(inputCollector, i -> 0);
        // todo clever algebraic solution?
        getSegments(0.001)
                .pickPoints(collector, filter, owner, Elements.ALL_CREASE, loc, dir, pickRadius, bounds);
    }

    @Override
    public void pickBox(Object owner, IElemSource<Boolean> selection, IIsectFilter filter, ConvexHull bounds,
            IBoxCollector inputCollector) throws CancelObjectPicking {
        // Same mapping as pickPoints: all segment hits become element 0.
        AdjustIxBoxCollector collector = new AdjustIxBoxCollector(inputCollector, i -> 0);
        getSegments(0.001).pickBox(owner, Elements.ALL_CREASE, filter, bounds, collector);
    }
}
