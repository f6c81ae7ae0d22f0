/*
 * Presents the part of a base curve between parameters t1 and t2 as its own curve over 0 to 1,
 * mapping each local parameter into the base range and back. Either order is allowed; when t2 < t1
 * the piece runs backwards, and reverse and trim rely on this.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A helper class which references an underlying curve between two parameter values.
 */
public class TrimmedCurve3D implements Serializable, IParametric3D {
  static final long serialVersionUID=1;
  private final IParametric3D d_baseCurve;
  private final double d_t1;
  private final double d_t2;

  public TrimmedCurve3D(IParametric3D baseCurve, double t1, double t2) {
    this.d_baseCurve = baseCurve;
    this.d_t1 = t1;
    this.d_t2 = t2;
  }

  @Override
  public boolean isLinear() {
    return d_baseCurve.isLinear();
  }

  public IParametric3D getBaseCurve() {
    return d_baseCurve;
  }

  /**
   * Linear map from the local parameter to the base parameter. With t1 = 0.2 and t2 = 0.6, f = 0.5
   * gives 0.4, and localT(0.4) gives 0.5 back.
   */
  private double baseT(double f) {
    return f * (d_t2 - d_t1) + d_t1;
  }

  private double localT(double f) {
    return (f - d_t1) / (d_t2 - d_t1);
  }

  @Override
  public Point3d get(double f) {
    return d_baseCurve.get(baseT(f));
  }

  @Override
  public double getClosestT(Point3d pt) {
    // A base closest point outside the span is moved to the nearer end. With a span of 0.2 to 0.6,
    // a base result of 0.8 maps to 1.5 and is clamped to 1.
    return Util.clampT(localT(d_baseCurve.getClosestT(pt)), 0, 1);
  }

  @Override
  public double[] getIsects(Plane3d plane, double epsilon) {
    double[] baseIsects = d_baseCurve.getIsects(plane, epsilon);
    double[] ret = new double[baseIsects.length];

    int retIdx = 0;
    for (double testT : baseIsects) {
      double valT = Util.clampTIfValid(localT(testT), 0, 1, epsilon);
      if (!Double.isNaN(valT)) {
        ret[retIdx++] = valT;
      }
    }

    //resize
    if (ret.length != retIdx) {
      double[] tmp = new double[retIdx];
      for (int i = 0; i < tmp.length; i++) {
        tmp[i] = ret[i];
      }
      ret = tmp;
    }
    return ret;
  }

  @Override
  public double length() {
    // Assumes length grows evenly with the parameter: a span of 0.2 to 0.6 on a curve of length 10
    // gives 4.
    return d_baseCurve.length() * Math.abs(d_t2 - d_t1);
  }

  @Override
  public boolean isFinite() {
    return true;
  }

  @Override
  public Vector3d getTangent(double f) {
    Vector3d ret = d_baseCurve.getTangent(baseT(f));
    // Flips the tangent when the span runs backwards so that it points the way local f increases.
    if (d_t2 < d_t1) {
      ret.negate();
    }
    return ret;
  }

  @Override
  public IParametric2D projectToPlane(Plane3d plane, Matrix4d projMatrix) {
    // subsegment receives base-curve parameters, so the projected curve must keep the base curve's
    // parameterization.
    return d_baseCurve.projectToPlane(plane, projMatrix).subsegment(d_t1, d_t2);
  }

  @Override
  public IParametric3D transform(Matrix4d xform) {
    return new TrimmedCurve3D(d_baseCurve.transform(xform), d_t1, d_t2);
  }

  @Override
  public IParametric2D transform2D(Matrix4d xform) {
    return d_baseCurve.transform2D(xform).subsegment(d_t1, d_t2);
  }

  @Override
  public IParametric3D reverse() {
    return new TrimmedCurve3D(d_baseCurve, d_t2, d_t1);
  }

  @Override
  public IParametric3D trim(double f1, double f2) {
    if (f1 == 0 && f2 == 1) {
      return this;
    } else if (f1 == 1 && f2 == 0) {
      //full range, reversed
      return reverse();
    } else {
      // Composes the new local range with the current span. With t1 = 0.2 and t2 = 0.6, trim(0.5,
      // 1) gives a base range of 0.4 to 0.6.
      double dt_scaled = d_t2 - d_t1;
      double newT1 = f1 * dt_scaled + d_t1;
      double newT2 = f2 * dt_scaled + d_t1;

      return new TrimmedCurve3D(d_baseCurve, newT1, newT2);
    }
  }

  @Override
  public String toString() {
    return "TrimmedCurve: " + get(0) + " -> " + get(1);
  }
}
