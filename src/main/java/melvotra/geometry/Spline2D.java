/*
 * Bézier curves in the plane are evaluated through polynomial coefficients that are rebuilt from
 * the end and control points whenever those points change. The shape is then read as points,
 * tangents, line crossings, nearest parameters and sub-curves. Spline2D adds a conversion to a
 * java.awt Shape to the parametric curve contract. Cubic holds the four points and the
 * coefficients that get, getTangent, the closest-point searches and getLineIsects all share, so
 * calcParams must run after any point is changed. Quadratic reuses all of that by passing its
 * single control point into both cubic control slots and overriding only the coefficient setup and
 * the geometry conversions.
 */
package melvotra.geometry;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Path2D;
import java.awt.geom.QuadCurve2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

import melvotra.util.theMath;

public interface Spline2D extends IParametric2D {
    /**
     * Gives an AWT curve with the same defining points, which subsegment casts to the matching
     * curve type before splitting.
     */
    Shape toShape();

    public static class Cubic extends AParametric2D implements Serializable, Spline2D {

        static final long serialVersionUID = 1;

        /**
         * The constructor stores the caller's point objects as they are, so setBegin and setEnd
         * change the caller's points too, and a reversed curve shares them.
         */
        protected final Point2d p1, c1, c2, p2;

        //coefficients
        protected double ax, bx, cx, dx, ay, by, cy, dy;

        /**
         * calcParams is called last because every evaluation method reads the coefficients it
         * fills.
         */
        public Cubic(Point2d p1, Point2d c1, Point2d c2, Point2d p2) {
            this.p1 = p1;
            this.c1 = c1;
            this.c2 = c2;
            this.p2 = p2;
            calcParams();
        }

        @Override
        public boolean epsilonEquals(IParametric2D other, double epsilon) {
            if (this == other) return true;
            if (!(other instanceof Cubic)) return false;

            Cubic that = (Cubic) other;
            // Compares the defining points rather than the coefficients, and two curves match only
            // when each corresponding point lies within epsilon.
            return this.p1.epsilonEquals(that.p1, epsilon) &&
                   this.p2.epsilonEquals(that.p2, epsilon) &&
                   this.c1.epsilonEquals(that.c1, epsilon) &&
                   this.c2.epsilonEquals(that.c2, epsilon);
        }

        public Point2d get(double u) {
            // Returns a copy of the exact end point, so u = 1 avoids the rounding that summing the
            // four coefficients would cause.
            if (u == 1.0) return new Point2d(p2);
            double uu = u * u;
            double u3 = uu * u;
            return new Point2d(
               ax * u3 + bx * uu + cx * u + dx,
               ay * u3 + by * uu + cy * u + dy
            );
        }

        /**
         * Expands the Bernstein form (1-u)^3 p1 + 3u(1-u)^2 c1 + 3u^2(1-u) c2 + u^3 p2 into a u^3
         * + b u^2 + c u + d. For example, p1=(0,0), c1=(1,0), c2=(2,0), p2=(3,0) gives ax=0, bx=0,
         * cx=3, dx=0, which is the straight line x = 3u.
         */
        protected void calcParams() {
            ax = p2.x - 3 * c2.x + 3 * c1.x - p1.x;
            ay = p2.y - 3 * c2.y + 3 * c1.y - p1.y;
            bx = 3 * c2.x - 6 * c1.x + 3 * p1.x;
            by = 3 * c2.y - 6 * c1.y + 3 * p1.y;
            cx = 3 * c1.x - 3 * p1.x;
            cy = 3 * c1.y - 3 * p1.y;
            dx = p1.x;
            dy = p1.y;
        }

        @Override
        public Vector2d getTangent(double u) {
            double uu = u*u;
            return new Vector2d(
                3*ax * uu + 2*bx * u + cx,
                3*ay * uu + 2*by * u + cy
            );
        }

        public Point2d getP1() { return p1; }
        public Point2d getP2() { return p2; }
        public Point2d getC1() { return c1; }
        public Point2d getC2() { return c2; }

        /**
         * The point is mutated in place and the coefficients are then recomputed. Skipping
         * calcParams would leave get and getTangent describing the old curve.
         */
        public void setBegin(Point2d beginPt) {
            p1.set(beginPt);
            calcParams();
        }

        public void setEnd(Point2d endPt){
            p2.set(endPt);
            calcParams();
        }


        public double length(){
            return 0; //TODO: implement Cubic.length
        }

        /**
         * Uses the length of the control polygon under the L-infinity metric. A curve whose four
         * points all coincide, or nearly do, gives a sum below epsilon and is rejected.
         */
        public boolean isValid(double epsilon){
            return p1.distanceLinf(c1)+c1.distanceLinf(c2)+c2.distanceLinf(p2) >= epsilon;
        }


        @Override
        public List<double[]> getIsects(IParametric2D other, double epsilon) {
            if (other instanceof LineSeg2D) {
                LineSeg2D that = (LineSeg2D) other;
                return getLinesegIsects(that.p1, that.p2, epsilon);
            } else if (other instanceof Spline2D) {
                return Collections.EMPTY_LIST;
            }
            return Collections.EMPTY_LIST;
        }

        @Override
        public List<double[][]> getAlignedSegs(IParametric2D other, double epsilon) {
            return Collections.EMPTY_LIST; //TODO: implement getAlignedSegs
        }

        @Override
        public double getClosestT(Point2d pt) {
            // Ten chords and at most twelve Newton steps for each of the four starting guesses.
            return getClosestPointPW(pt, 10, 12);
        }

        private double clamp(double u, double min, double max) {
            if (u < min) return min;
            if (u > max) return max;
            return  u;
        }

        /**
         * Ranks the chords of a piecewise linear approximation by distance to the point,
         * then refines the four nearest with Newton iterations.
         *
         * @param pt point in question
         * @param subdiv number of subdivisions
         * @param iterations maximum Newton iterations per candidate
         * @return parameter of the closest point found
         */
        private double getClosestPointPW(Point2d pt, int subdiv, int iterations){
            // At least four chords are needed because the refinement loop below takes exactly four
            // candidates from the ranking.
            if(subdiv < 4) subdiv = 4;
            Point2d[] pts = new Point2d[subdiv+1];
            pts[0] = get(0);
            pts[1] = get(1);
            double uu = 1.0 / subdiv;
            double u;
            // Samples the curve at evenly spaced parameters. With subdiv 10, these are u = 0, 0.1,
            // ..., 1.0.
            for (int i = 0; i <= subdiv; i++) {
                u = i*uu;
                pts[i] = get(u);
            }

            List<double[]> Qrank = new ArrayList<>();

            //rank Q candidates
            for (int i = 0; i < subdiv; i++) {
                Point2d pt0 = pts[i];
                Point2d pt1 = pts[i+1];
                double start_t = Inter2D.nearestTOnLineSeg(pt, pt0, pt1);
                // Maps the parameter found on chord i back to a curve parameter. With subdiv 10, i
                // = 3 and start_t = 0.5, this gives u = 0.3 + 0.05 = 0.35.
                double u_plus = i*uu + start_t*uu;
                Point2d Qnm = Util2D.linePoint(pt0, pt1, start_t);
                double distSq = Qnm.distanceSquared(pt);
                // Each entry is stored as {squared distance to the chord point, curve parameter}
                // so it can be sorted by the first slot.
                Qrank.add(new double[]{distSq, u_plus});
            }


            assert Qrank.size() >= 4;

            double umin = Double.MAX_VALUE;
            double min = Double.MAX_VALUE;

            //sort candidates by distance, nearest first
            Collections.sort(Qrank, (A, B) -> Double.compare(A[0], B[0]));
            Iterator<double[]> rankIter = Qrank.iterator();

            //start pw
            double candU;
            double candDistSq;
            // Refines the four nearest guesses and compares them by the true squared distance on
            // the curve, because the chord ranking only approximates it.
            for (int i = 0; i < 4; i++) {
                candU = getClosestTNewton(pt, rankIter.next()[1], iterations);
                candDistSq = get(candU).distanceSquared(pt);
                if (candDistSq < min) {
                    min = candDistSq;
                    umin = candU;
                }
            }
            return umin;
        }

        /**
         * Keeps the first sample with the smallest squared distance. With epsilon 0.25, it checks
         * u = 0, 0.25, 0.5, 0.75 and 1.0.
         */
        private double getClosestPointBF(Point2d pt, double epsilon){
            double min = Double.MAX_VALUE;
            double umin = -1;
            double u = 0;
            while (u <= 1.0) {
                double diffSq = get(u).distanceSquared(pt);
                if (diffSq < min) {
                    min = diffSq;
                    umin = u;
                }
                u += epsilon;
            }
            return umin;
        }

    /**
     *
     * @param pt point in question
     * @param t0 initial guess
     * @param maxIter maximum iterations
     * @return optimized t value
     */
        private double getClosestTNewton(Point2d pt, double t0, int maxIter){
            double t = t0;
            double lastT = t0;
            double tol = 1E-6;

            // Newton's method on f(t) = |B(t) - pt|^2, stepping t by -f'/f'' until two successive
            // iterates differ by at most 1E-6.
            for(int i = 0; i< maxIter;++i){
                //calculate second derivative of the squared distance
                double fpp = 2*cy*cy+2*cx*cx+(-4*pt.x+4*dx+12*t*cx)*bx+12*t*t*bx*bx+(-12*t*pt.y+12*t*dy+24*t*t*cy)*ay+30*t*t*t*t*ay*ay+  (-12*t*pt.x+12*t*dx+24*t*t*cx+40*t*t*t*bx)*ax+30*t*t*t*t*ax*ax+(-4*pt.y+4*dy+12*t*cy+40*t*t*t*ay)*by+12*t*t*by*by;
                if (fpp == 0) {
                    // A zero curvature of f leaves the step undefined, so the start guess is
                    // returned unchanged.
                    return t0;
                }

                //calculate first derivative of the squared distance
                double fp   = 2 * (ax * t * t * t + bx * t * t + cx * t + dx - pt.x) * (3 * ax * t * t + 2 * bx * t + cx)
                            + 2 * (ay * t * t * t + by * t * t + cy * t + dy - pt.y) * (3 * ay * t * t + 2 * by * t + cy);

                t-= fp/fpp;

                // Steps that leave [0, 1] are abandoned in favour of the start guess, so the
                // result always stays on the curve.
                if(t<0 || t>1) {
                    return t0;
                }

                if (i > 0 && Math.abs(t - lastT) <= tol) {
                    return t;
                }
                lastT = t;
            }
            return t;
        }

        /**
         * Combines successive parabolic interpolation with a Newton correction.
         * Double.POSITIVE_INFINITY is returned to signal failure instead of a parameter in [0, 1].
         */
        private double getClosestPointNM(Point2d pt, double t0, double t1, double t2, int maxIter){
            double t = Double.MAX_VALUE;
            double tLast = t;
            double tol = .001;
            double[] tI = {t0,t1,t2};
            double[] tF = {0,0,0};
            double[] tIc = {0,0,0,0};

            for(int i=0; i < maxIter; ++i){

                //squared distances at the three sample parameters
                tF[0] = get(tI[0]).distanceSquared(pt);
                tF[1] = get(tI[1]).distanceSquared(pt);
                tF[2] = get(tI[2]).distanceSquared(pt);

                // This denominator is zero when the three samples (t, f) lie on one line, and then
                // no parabola vertex exists.
                double denum = (tI[1] - tI[2]) * tF[0] + (tI[2] - tI[0]) * tF[1] + (tI[0] - tI[1]) * tF[2];

                if(denum == 0){
                    return Double.POSITIVE_INFINITY;
                }

                //vertex of the parabola through the three samples
                t = 0.5 * ((tI[1] * tI[1] - tI[2] * tI[2]) * tF[0] + (tI[2] * tI[2] - tI[0] * tI[0]) * tF[1] + (tI[0] * tI[0] - tI[1] * tI[1]) * tF[2]) / denum;

                if(t < 0 || t >1){
                    return Double.POSITIVE_INFINITY;
                }

                //calculate first derivative
                double fp   = 2*(-pt.y+dy) * cy + 2*t*cy*cy+ 2*(-pt.x + dx) * cx + 2*t *cx*cx +(-4*t*pt.x +4*t*dx +6*t*t*cx)*bx + 4*t*t*t*bx*bx+ (-6*t*t*pt.y + 6*t*t*dy + 8*t*t*t*cy) * ay + 6*t*t*t*t*t*ay*ay + (-6*t*t*pt.x + 6*t*t*dx + 8*t*t*t*cx+ 10*t*t*t*t*bx) * ax + 6*t*t*t*t*t*ax*ax + (-4*t*pt.y + 4*t*dy + 6*t*t*cy + 10*t*t*t*t*ay) * by + 4*t*t*t*by*by;
                //calculate second derivative
                double fpp  = 2*cy*cy+2*cx*cx+(-4*pt.x+4*dx+12*t*cx)*bx+12*t*t*bx*bx+
                    (-12*t*pt.y+12*t*dy+24*t*t*cy)*ay + 30*t*t*t*t*ay*ay+
                    (-12*t*pt.x+12*t*dx+24*t*t*cx+40*t*t*t*bx)*ax + 30*t*t*t*t*ax*ax +
                    ( -4*pt.y+4*dy+12*t*cy+40*t*t*t*ay)*by + 12*t*t*by*by;

                // The Newton correction is applied only when f'' is non-zero, and it must keep t
                // inside [0, 1].
                if(fpp != 0){
                    t -= fp/fpp;
                    if(t < 0 || t > 1){
                        return Double.POSITIVE_INFINITY;
                    }

                }

                if (i > 0 && Math.abs(t - tLast) <= tol) {
                    return t;
                } else {
                    tLast = t;
                }

                    tIc[0] = (tI[0]-tI[1])*(tI[0]-tI[2])/((tI[0]-tI[1])*(tI[0]-tI[2]))*tF[0];
                    tIc[1] = (tI[1]-tI[0])*(tI[1]-tI[2])/((tI[1]-tI[0])*(tI[1]-tI[2]))*tF[1];
                    tIc[2] = (tI[2]-tI[0])*(tI[2]-tI[1])/((tI[2]-tI[0])*(tI[2]-tI[1]))*tF[2];
                    // The value at t of the Lagrange parabola through the three samples.
                    tIc[3] = (t-tI[1])*(t-tI[2])/((tI[0]-tI[1])*(tI[0]-tI[2]))*tF[0]
                           + (t-tI[0])*(t-tI[2])/((tI[1]-tI[0])*(tI[1]-tI[2]))*tF[1]
                           + (t-tI[0])*(t-tI[1])/((tI[2]-tI[0])*(tI[2]-tI[1]))*tF[2];

                    //find index of the largest value
                    int maxIndex = 0;
                    for(int j = 1; j<4; ++j) if(tIc[j] > tIc[maxIndex]) maxIndex = j;

                    // The sample with the largest value is replaced by the new estimate. Nothing
                    // is replaced when the parabola's own value at t is the largest.
                    if(maxIndex <=2){
                        tI[maxIndex] = t;

                        //ensure unique t values skip duplicate points
                        for (int j = 0; j < 3; ++j) {
                            for (int k = j + 1; k < 3; ++k) {
                                // Equal samples would zero the Lagrange denominators, so the
                                // duplicate is moved by 0.0001 toward the middle of [0, 1].
                                if (tI[j] == tI[k]) {
                                    if (tI[k] < 0.5) {
                                        tI[k] += 0.0001;
                                    } else {
                                        tI[k] -= 0.0001;
                                    }
                                }
                            }
                        }
                    }
            }
            return t;
        }

        @Override
        public List<double[]> getLineIsects(Point2d p, Vector2d dir, double epsilon) {
            // Both projections below use the unit direction, so the reported line position is
            // later divided by |dir| to express it in units of dir.
            final double oneOverDirLen = 1.0 / dir.length();
            final Vector2d unitDir = new Vector2d(dir);
            unitDir.scale(oneOverDirLen);

            final List<double[]> results = new ArrayList<>();

            final Vector2d normal = new Vector2d();
            // Rotates the direction by 90 degrees. The curve's signed distance from the line is
            // its dot product with this normal.
            normal.set(-unitDir.y, unitDir.x);

            final double a = ax * normal.x + ay * normal.y;
            final double b = bx * normal.x + by * normal.y;
            final double c = cx * normal.x + cy * normal.y;
            final double d = (dx - p.x) * normal.x + (dy - p.y) * normal.y;

            // The roots of the normal component are the curve parameters where the curve meets the
            // line.
            final double[] ts = theMath.solveCubic(a, b, c, d);
            if (ts.length == 0) {
                return results;
            }

            // Projects the curve onto the line direction, relative to p, to get each hit's
            // distance along the line.
            final double Ax = ax * unitDir.x + ay * unitDir.y;
            final double Bx = bx * unitDir.x + by * unitDir.y;
            final double Cx = cx * unitDir.x + cy * unitDir.y;
            final double Dx = (dx - p.x) * unitDir.x + (dy - p.y) * unitDir.y;

            for (double t : ts) {
                t = Util.clampTIfValid(t, 0, 1, epsilon);
                // Roots that Util.clampTIfValid marks as NaN are skipped, and the others are used
                // after clamping.
                if (Double.isNaN(t)) continue;
                final double t2 = t * t;
                final double t3 = t2 * t;
                final double dlt = Ax * t3 + Bx * t2 + Cx * t + Dx;
                // t on the curve, position along the line in units of dir
                results.add(new double[]{t, dlt * oneOverDirLen});
            }

            return results;
        }

        @Override
        public IParametric2D reverse() {
            // Swapping both the end points and the control points traces the same shape from p2
            // back to p1.
            return new Cubic(p2, c2, c1, p1);
        }

        @Override
        public IParametric2D subsegment(double t1, double t2) {
            CubicCurve2D curve;
            // When t2 < t1, the curve is reversed and each parameter u becomes 1 - u. For example,
            // 0.8 to 0.2 becomes 0.2 to 0.8 on the reversed curve, so the piece still runs from
            // the point at t1 to the point at t2.
            if (t2 < t1) {
                final Cubic backwards = (Cubic) this.reverse();
                curve = (CubicCurve2D) backwards.toShape();
                final double oldT1 = t1;
                t1 = 1.0 - oldT1;
                t2 = 1.0 - t2;
            } else {
                curve = (CubicCurve2D) this.toShape();
            }
            final CubicCurve2D curve_seg = ShapeUtil.subcurve(curve, t1, t2);
            return new Cubic(
                new Point2d(curve_seg.getX1(), curve_seg.getY1()),
                new Point2d(curve_seg.getCtrlX1(), curve_seg.getCtrlY1()),
                new Point2d(curve_seg.getCtrlX2(), curve_seg.getCtrlY2()),
                new Point2d(curve_seg.getX2(), curve_seg.getY2())

            );
        }

        public Shape toShape() {
            return new CubicCurve2D.Double(p1.x, p1.y, c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
        }

        @Override
        public void append(Path2D.Double path2d) {
            // Path2D draws from its current point, so the path is expected to already end at p1.
            path2d.curveTo(c1.x, c1.y, c2.x, c2.y, p2.x, p2.y);
        }

    }

    /**
     * Inherits evaluation, tangents, closest-point search and line crossings from Cubic. Those
     * methods see a zero cubic term, and isValid sees zero distance between the shared control
     * points.
     */
    public static class Quadratic extends Cubic implements Serializable, Spline2D {

        static final long serialVersionUID = 1;

        /**
         * Creates a new <code>Quadratic</code>.
         *
         * @param p1 starting point
         * @param c1 control point
         * @param p2 end point
         */
        public Quadratic(Point2d p1, Point2d c1, Point2d p2){
            //the single control point fills both cubic control slots
            super(p1,c1,c1,p2);
        }

        /**
         * Runs from the Cubic constructor after p1, c1 and p2 are assigned. It uses the quadratic
         * Bernstein expansion. For example, p1=(0,0), c1=(1,2), p2=(2,0) gives b=(0,-4), c=(2,4),
         * and get(0.5) = (1, 1).
         */
        protected void calcParams() {
            this.ay = 0;
            this.ax = 0;
            this.bx = p2.x - (2 * c1.x) + p1.x;
            this.by = p2.y - (2 * c1.y) + p1.y;
            this.cx = (2 * c1.x) - (2 * p1.x);
            this.cy = (2 * c1.y) - (2 * p1.y);
            this.dx = p1.x;
            this.dy = p1.y;
        }

        public IParametric2D reverse() {
            // Only the end points swap, because the single control point is shared by both
            // directions.
            return new Quadratic(p2, c1, p1);
        }

        public IParametric2D subsegment(double from, double to) {

            QuadCurve2D curve;

            // Uses the same reversal and 1 - u mapping as Cubic.subsegment, so a descending range
            // yields a backward piece.
            if (to < from) {
                final Quadratic backwards = (Quadratic) this.reverse();
                curve = (QuadCurve2D) backwards.toShape();
                final double oldFrom = from;
                from = 1.0 - oldFrom;
                to = 1.0 - to;
            } else {
                curve = (QuadCurve2D) this.toShape();
            }

            final QuadCurve2D curve_seg = ShapeUtil.subcurve(curve, from, to);

            return new Quadratic(
                new Point2d(curve_seg.getX1(), curve_seg.getY1()),
                new Point2d(curve_seg.getCtrlX(), curve_seg.getCtrlY()),
                new Point2d(curve_seg.getX2(), curve_seg.getY2())
            );
        }

        public Shape toShape() {
            return new QuadCurve2D.Double(p1.x, p1.y, c1.x, c1.y, p2.x, p2.y);
        }

        @Override
        public void append(Path2D.Double path2d) {
            // Like Cubic.append, this starts from the path's current point and adds one quadratic
            // segment.
            path2d.quadTo(c1.x, c1.y, p2.x, p2.y);
        }

    }
}
