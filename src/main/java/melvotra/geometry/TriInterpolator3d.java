/*
 * Rotates a 3D triangle into its own plane, with A at the origin and B on the x axis, and hands
 * the resulting 2D interpolation problem to Util2D. getParams puts query points through the same
 * shift and rotation.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix3d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class TriInterpolator3d implements Serializable, ITriInterpolator3d {
  static final long serialVersionUID=1;
  public final Point3d A;
  public final Point2d A2d;
  public final Point2d B2d;
  public final Point2d C2d;
  public final Matrix3d rot;

  public TriInterpolator3d(Point3d A, Point3d B, Point3d C) {
    this.A = A;
    Vector3d xAxis = new Vector3d(1, 0, 0);
    Vector3d yAxis = new Vector3d(0, 1, 0);
    Vector3d zAxis = new Vector3d(0, 0, 1);
    Point3d B1 = new Point3d(B.x - A.x, B.y - A.y, B.z - A.z);
    Point3d C1 = new Point3d(C.x - A.x, C.y - A.y, C.z - A.z);

    //subtract out 2 known dimensions to locate COV rotation matrix basis
    Vector3d i_axis = new Vector3d(B1);
    Vector3d k_axis = Util3D.cross(i_axis, new Vector3d(C1));
    // i runs along AB, k is normal to the triangle, and j = k × i lies in its plane, so together
    // they form a right-handed frame once normalized.
    Vector3d j_axis = Util3D.cross(k_axis, i_axis);
    i_axis.normalize();
    j_axis.normalize();
    k_axis.normalize();

    // Each row holds one basis vector, so multiplying a vector by this matrix gives its
    // coordinates along i, j and k.
    this.rot = new Matrix3d(
      xAxis.dot(i_axis),
      yAxis.dot(i_axis),
      zAxis.dot(i_axis),
      xAxis.dot(j_axis),
      yAxis.dot(j_axis),
      zAxis.dot(j_axis),
      xAxis.dot(k_axis),
      yAxis.dot(k_axis),
      zAxis.dot(k_axis));
    rot.transform(B1);
    rot.transform(C1);

    //B1.z ~ 0; C1.z ~ 0
    A2d = new Point2d(0, 0);
    B2d = new Point2d(B1.x, B1.y);
    C2d = new Point2d(C1.x, C1.y);
  }

  @Override
  public double[] getParams(Point3d P) {
    Vector3d p1 = Util3D.vector(A, P);
    // Any part of P that lies off the triangle's plane ends up in z and is dropped on the next
    // line.
    rot.transform(p1);
    Point2d p12d = new Point2d(p1.x, p1.y);
    return Util2D.getInterpolateParams(A2d, B2d, C2d, p12d);
  }

  @Override
  public double interpolate(double[] params, double valA, double valB, double valC) {
    return Util2D.interpolate(valA, valB, valC, params);
  }
}
