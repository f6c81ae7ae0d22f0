/*
 * Represents a cubic Bézier curve in 3D by its two endpoints and two control points. At
 * construction it converts them into power-basis coefficients, so points, tangents and plane
 * intersections become plain polynomial evaluations. Reversing, transforming and projecting each
 * build a new curve from the moved control points and leave the coefficients alone. The
 * coefficient fields and the point fields must describe the same curve.
 */
package melvotra.geometry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.util.theMath;
import melvotra.util.theUtil;

/**
 * A cubic spline in 3D space.
 *
 */
public class Spline3D$Cubic implements Serializable, Spline3D {
  static final long serialVersionUID=1;
  //p1 and p2 are the endpoints of the spline; c1 and c2 are the control points.
  private final Point3d p1;
  private final Point3d c1;
  private final Point3d c2;
  private final Point3d p2;
  //x = ax(f^3) + bx(f^2) + cx(f) + dx
  //y = ay(f^3) + by(f^2) + cy(f) + dy
  //z = az(f^3) + bz(f^2) + cz(f) + dz
  private final double ax, bx, cx, dx, ay, by, cy, dy, az, bz, cz, dz;

  /**
   * Expands the Bernstein form into coefficients of f³, f², f and 1 for each axis. For example, x
   * values 0, 1, 2, 3 for p1, c1, c2, p2 give a = 0, b = 0, c = 3, d = 0, so x(f) = 3f, a straight
   * run at even speed.
   */
  public Spline3D$Cubic(Point3d p1, Point3d c1, Point3d c2, Point3d p2) {
    this(
      p1,
      c1,
      c2,
      p2,
      p2.x - 3 * c2.x + 3 * c1.x - p1.x,
      p2.y - 3 * c2.y + 3 * c1.y - p1.y,
      p2.z - 3 * c2.z + 3 * c1.z - p1.z,
      3 * c2.x - 6 * c1.x + 3 * p1.x,
      3 * c2.y - 6 * c1.y + 3 * p1.y,
      3 * c2.z - 6 * c1.z + 3 * p1.z,
      3 * c1.x - 3 * p1.x,
      3 * c1.y - 3 * p1.y,
      3 * c1.z - 3 * p1.z,
      p1.x,
      p1.y,
      p1.z);
  }

  /**
   * Takes the coefficients grouped by power (x, y, z for each), which is not the order the fields
   * are declared in. The points are stored as the same instances, so the getters expose them and
   * changing them later leaves the coefficients out of step.
   */
  protected Spline3D$Cubic(
    Point3d p1,
    Point3d c1,
    Point3d c2,
    Point3d p2,
    double ax,
    double ay,
    double az,
    double bx,
    double by,
    double bz,
    double cx,
    double cy,
    double cz,
    double dx,
    double dy,
    double dz) {
    this.p1 = p1;
    this.c1 = c1;
    this.c2 = c2;
    this.p2 = p2;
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

  @Override
  public boolean isLinear() {
    return false;
  }

  @Override
  public boolean isFinite() {
    return true;
  }

  @Override
  public IParametric3D reverse() {
    return new Spline3D$Cubic(p2, c2, c1, p1);
  }

  @Override
  public Point3d get(double f) {
    // Returns the stored endpoint at f = 1 so the end lands exactly on p2 rather than on a sum
    // that rounding can shift.
    if (f == 1) {
      return new Point3d(p2);
    }
    double fsq = f * f;
    double fcu = fsq * f;
    return new Point3d(
      ax * fcu + bx * fsq + cx * f + dx,
      ay * fcu + by * fsq + cy * f + dy,
      az * fcu + bz * fsq + cz * f + dz);
  }

  @Override
  public Vector3d getTangent(double f) {
    double fsq = f * f;
    // Derivative of the position polynomial with respect to f; it is not normalized, so its length
    // depends on how far apart the control points are.
    return new Vector3d(
      3 * ax * fsq + 2 * bx * f + cx,
      3 * ay * fsq + 2 * by * f + cy,
      3 * az * fsq + 2 * bz * f + cz);
  }

  public Point3d getP1() {
    return p1;
  }

  public Point3d getP2() {
    return p2;
  }

  public Point3d getC1() {
    return c1;
  }

  public Point3d getC2() {
    return c2;
  }

  /**
   * Sums the three legs of the control polygon, which for a Bézier curve is never less than the
   * true arc length.
   */
  @Override
  public double length() {
    //TODO replace with a real arc length calculation.
    return p1.distance(c1) + c1.distance(c2) + c2.distance(p2);
  }

  @Override
  public double getClosestT(Point3d pt) {
    // TODO: not implemented
    return Double.NaN;
  }

  @Override
  public double[] getIsects(Plane3d plane, double epsilon) {
    // get coeffs
    double a = ax * plane.x + ay * plane.y + az * plane.z;
    // Substituting the curve into the plane equation x·X + y·Y + z·Z + w = 0 makes each
    // coefficient a dot product with the plane normal, and w joins only the constant term.
    double b = bx * plane.x + by * plane.y + bz * plane.z;
    double c = cx * plane.x + cy * plane.y + cz * plane.z;
    double d = dx * plane.x + dy * plane.y + dz * plane.z + plane.w;

    // solve cubic
    double[] roots = theMath.solveCubic(a, b, c, d);

    //clamp to non-nan values from 0-1
    List<Double> nonNan = new ArrayList<>(roots.length);
    for (int i = 0; i < roots.length; i++) {
      // Roots that Util.clampTIfValid maps to NaN are dropped; the rest stay in the order
      // solveCubic returned them.
      double t = Util.clampTIfValid(roots[i], 0, 1, epsilon);
      if (!Double.isNaN(t)) {
        nonNan.add(t);
      }
    }
    double[] ret = theUtil.toDoubleArray(nonNan);
    return ret;
  }

  protected static Point2d project(Point3d pt, Plane3d plane, Matrix4d projMatrix) {
    Point3d tmp = plane.projectOntoPlane(pt);
    projMatrix.transform(tmp);
    return new Point2d(tmp.x, tmp.y);
  }

  @Override
  public IParametric2D projectToPlane(Plane3d plane, Matrix4d projMatrix) {
    return new Spline2D.Cubic(
      project(p1, plane, projMatrix),
      project(c1, plane, projMatrix),
      project(c2, plane, projMatrix),
      project(p2, plane, projMatrix));
  }

  @Override
  public IParametric3D transform(Matrix4d xform) {
    return new Spline3D$Cubic(
      Util3D.xform(xform, p1),
      Util3D.xform(xform, c1),
      Util3D.xform(xform, c2),
      Util3D.xform(xform, p2));
  }

  @Override
  public IParametric2D transform2D(Matrix4d xform) {
    return new Spline2D.Cubic(xform2d(xform, p1), xform2d(xform, c1), xform2d(xform, c2), xform2d(xform, p2));
  }

  protected static Point2d xform2d(Matrix4d xform, Point3d pt) {
    Point3d tmp = Util3D.xform(xform, pt);
    return new Point2d(tmp.x, tmp.y);
  }
}
