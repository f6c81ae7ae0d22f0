/*
 * Represents a quadratic Bézier curve by reusing the cubic code: its cubic coefficient is zero and
 * its single control point fills both control slots. The overridden methods keep reversed,
 * transformed and projected results quadratic.
 */
package melvotra.geometry;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;

/**
 * A quadratic spline in 3D space.
 *
 */
public class Spline3D$Quadratic extends Spline3D$Cubic implements Spline3D {
  static final long serialVersionUID=1;

  /**
   * With x values 0, 1, 4 for p1, c1, p2: b = 2, c = 2 and d = 0, so x(f) = 2f² + 2f, which
   * reaches 4 at f = 1.
   */
  public Spline3D$Quadratic(Point3d p1, Point3d c1, Point3d p2) {
    super(
        p1,
        c1,
        c1,
        p2,
        0,
        0,
        0,
        p2.x - 2 * c1.x + p1.x,
        p2.y - 2 * c1.y + p1.y,
        p2.z - 2 * c1.z + p1.z,
        2 * c1.x - 2 * p1.x,
        2 * c1.y - 2 * p1.y,
        2 * c1.z - 2 * p1.z,
        p1.x,
        p1.y,
        p1.z);
  }

  @Override
  public IParametric2D projectToPlane(Plane3d plane, Matrix4d projMatrix) {
    return new Spline2D.Quadratic(
      project(getP1(), plane, projMatrix),
      project(getC1(), plane, projMatrix),
      project(getP2(), plane, projMatrix));
  }

  @Override
  public IParametric3D transform(Matrix4d xform) {
    return new Spline3D$Quadratic(
      Util3D.xform(xform, getP1()),
      Util3D.xform(xform, getC1()),
      Util3D.xform(xform, getP2()));
  }

  @Override
  public IParametric2D transform2D(Matrix4d xform) {
    return new Spline2D.Quadratic(xform2d(xform, getP1()), xform2d(xform, getC1()), xform2d(xform, getP2()));
  }

  /**
   * Needed because the inherited reverse would build a cubic from p2, c1, c1, p1, which is not the
   * same curve as this quadratic.
   */
  @Override
  public IParametric3D reverse() {
    return new Spline3D$Quadratic(getP2(), getC1(), getP1());
  }
}
