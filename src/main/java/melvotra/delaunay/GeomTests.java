/*
 * Provides 2D orientation and in-circle predicates. Each is computed first in double precision and
 * recomputed exactly with BigDecimal when the double result is too close to zero to trust its
 * sign. init, run by the static initializer, fills in the machine constants and sets the fixed
 * tolerances that the fast paths compare against. orient2d hands its uncertain cases to
 * orient2dbig, and inCircle hands its uncertain cases to inCircleExact; testDiff checks whether
 * one coordinate subtraction came out large enough relative to its operands. main and
 * orient2dbigDiag print double and exact values side by side.
 */
package melvotra.delaunay;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.vecmath.Point2d;

/**
 * 2D geometry tests
 */
public class GeomTests
{
  /**
   * Machine constants set by init: for IEEE doubles, epsilon ends at 2^-53 and splitter at 2^27 +
   * 1.
   */
  public static double epsilon, splitter;
  /**
   * Relative tolerance for orient2d: the double determinant is accepted only if its magnitude is
   * at least this value times |left| + |right|.
   */
  public static double ccwerrboundA;
  /**
   * Tolerance for inCircle, used both relative to the permanent and as an absolute floor.
   */
  public static double iccerrboundA;
  static { init(); }

  /**
   * Prints the constants, then orient2d and orient2dbig on sample points. e, f and g lie on the
   * line through o and a only in exact rational or decimal terms, so their double results show
   * near-zero behavior. h, a and j all lie on y = 2, so their orientation is 0.
   */
  public static void main(String[] args)
  {
    System.out.println("GeomTests...");
    init();

    System.out.println(Math.ulp(1.0));
    System.out.println(epsilon);
    System.out.println(ccwerrboundA);

    Point2d o = new Point2d(0,0);
    Point2d a = new Point2d(3,2);
    Point2d b = new Point2d(2,4);
    Point2d c = new Point2d(5,1);
    Point2d d = new Point2d(6,4);
    Point2d e = new Point2d(1.0/3, 2.0/9);
    Point2d f = new Point2d(0.333333, 0.222222);
    Point2d g = new Point2d(0.333333, 0.222222);
    Point2d h = new Point2d(1,2);
    Point2d j = new Point2d(5,2);

    System.out.println(orient2d(o, a, b));
    System.out.println(orient2d(o, a, c));
    System.out.println(orient2d(o, a, d));
    System.out.println(orient2d(o, a, e));
    System.out.println(orient2d(o, a, f));
    System.out.println(orient2d(o, a, g));
    System.out.println(orient2d(h, a, j));

    System.out.println(orient2dbig(o, a, b));
    System.out.println(orient2dbig(o, a, c));
    System.out.println(orient2dbig(o, a, d));
    System.out.println(orient2dbig(o, a, e));
    System.out.println(orient2dbig(o, a, f));
    System.out.println(orient2dbig(o, a, g));
  }

  /**
   * Each pass halves epsilon and doubles splitter on every other pass. 1 + 2^-52 still exceeds 1,
   * but 1 + 2^-53 rounds back to 1, so the loop stops at epsilon 2^-53 after 53 passes, 27 of
   * which doubled splitter. The second test also stops the loop if the sum stops changing.
   */
  public static void init()
  {
    double half = 0.5;
    boolean everyTime = true;
    double oldepsilon;

    epsilon = 1.0;
    splitter = 1.0;
    oldepsilon = 1.0;

    do
    {
      epsilon *= half;
      if(everyTime)
      {
        splitter *= 2.0;
      }
      everyTime = !everyTime;
      double check = 1.0 + epsilon;
      if((check == 1.0) || (check == oldepsilon))
        break;
      oldepsilon = check;
    } while(true);

    splitter += 1.0;
    // Both tolerances are fixed at 1e-08, whatever epsilon came out as.
    ccwerrboundA = 1e-08;
    iccerrboundA = 1e-08;
  }

  /**
   * Performs 2D orientation test on points (a, b, c) by computing the determinant:
   *
   * <pre>
   * |a.x  a.y  1|   |a.x-c.x  a.y-c.y|
   * |b.x  b.y  1| = |b.x-c.x  b.y-c.y|
   * |c.x  c.y  1|
   * </pre>
   *
   * @return value >0 if points (a, b, c) are in CCW order, <0 if CW order, or =0 if collinear
   */
  public static double orient2d(Point2d a, Point2d b, Point2d c)
  {
    return orient2d(a.x, a.y, b.x, b.y, c.x, c.y);
  }

  /**
   * Checks whether the difference a-b is reliable relative to the default error bound.
   */
  public static boolean testDiff(double a, double b)
  {
    return testDiff(a, b, a-b, ccwerrboundA);
  }

  /**
   * Checks whether the difference a-b is reliable relative to the given error bound.
   */
  public static boolean testDiff(double a, double b, double errbound)
  {
    return testDiff(a, b, a-b, errbound);
  }

  /**
   * Checks whether the computed difference is reliable relative to the given error bound.
   */
  public static boolean testDiff(double a, double b, double diff, double errbound)
  {
    // Equal inputs give an exact zero difference, which counts as reliable.
    if(a == b) return true;
    // Each branch computes |a| + |b| without calling Math.abs.
    double sum;
    if(a > 0.0)
    {
      if(b > 0.0)
      {
        sum = a + b;
      }
      else
      {
        sum = a - b;
      }
    }
    else
    {
      if(b > 0.0)
      {
        sum = b - a;
      }
      else
      {
        sum = -a - b;
      }
    }
    // Example: a = 3 and b = 1 give a bound of 4e-8 against a difference of 2, so the result is
    // true. a = 1 and b = 0.999999995 give a bound of about 2e-8 against 5e-9, so the result is
    // false.
    double bound = sum * errbound;
    return (diff >= bound) || (-diff >= bound);
  }

  /**
   * Example with (0,0), (3,2), (2,4): acx = -2, acy = -4, bcx = 1, bcy = -2, left = 4, right = -4.
   * The signs are opposite, so det = 8 is returned at once, positive for counter-clockwise order.
   */
  public static double orient2d(double ax, double ay, double bx, double by, double cx, double cy)
  {
    double acx = ax - cx;
    double acy = ay - cy;
    double bcx = bx - cx;
    double bcy = by - cy;
    double left = acx * bcy;
    double right = acy * bcx;
    double det = left - right;
    double detsum;
    // If left and right differ in sign, the subtraction adds two magnitudes and cannot cancel. If
    // left is zero, det is just -right. In both cases the sign of det is returned without further
    // checks.
    if(left > 0.0)
    {
      if(right <= 0.0) return det;
      // With equal signs cancellation is possible, so detsum = |left| + |right| scales the bound.
      detsum = left + right;
    }
    else if(left < 0.0)
    {
      if(right >= 0.0) return det;
      detsum = -left - right;
    }
    else
    {
      return det; // left is zero
    }
    double errbound = ccwerrboundA * detsum;
    // The double result is kept only if det clears the relative bound and all four coordinate
    // differences pass testDiff; anything else goes to the exact path.
    if(((det >= errbound) || (-det >= errbound)) &&
        testDiff(ax, cx, acx, ccwerrboundA) && testDiff(ay, cy, acy, ccwerrboundA) &&
        testDiff(bx, cx, bcx, ccwerrboundA) && testDiff(by, cy, bcy, ccwerrboundA))
    {
      return det;
    }
    return orient2dbig(ax, ay, bx, by, cx, cy);
  }

  public static double orient2dbig(Point2d a, Point2d b, Point2d c)
  {
    return orient2dbig(a.x, a.y, b.x, b.y, c.x, c.y);
  }

  /**
   * Unlimited-precision BigDecimal version. new BigDecimal takes the exact binary value of each
   * coordinate, and only the final doubleValue rounds.
   */
  public static double orient2dbig(double ax, double ay, double bx, double by, double cx, double cy)
  {
    MathContext context = MathContext.UNLIMITED;
    BigDecimal bAx  = new BigDecimal(ax);
    BigDecimal bAy  = new BigDecimal(ay);
    BigDecimal bBx  = new BigDecimal(bx);
    BigDecimal bBy  = new BigDecimal(by);
    BigDecimal bCx  = new BigDecimal(cx);
    BigDecimal bCy  = new BigDecimal(cy);
    BigDecimal bAcx = bAx.subtract(bCx, context);
    BigDecimal bAcy = bAy.subtract(bCy, context);
    BigDecimal bBcx = bBx.subtract(bCx, context);
    BigDecimal bBcy = bBy.subtract(bCy, context);
    // Products and differences here carry no rounding, so the sign of the exact determinant is
    // known before the single conversion to double.
    return bAcx.multiply(bBcy, context).subtract(bAcy.multiply(bBcx, context), context).doubleValue();
  }

  /**
   * Computes the same exact determinant as orient2dbig, but also prints each double difference
   * beside its exact value, and the exact products, to show where double rounding departs.
   */
  public static double orient2dbigDiag(double ax, double ay, double bx, double by, double cx, double cy)
  {
    MathContext context = MathContext.UNLIMITED;
    BigDecimal bAx  = new BigDecimal(ax);
    BigDecimal bAy  = new BigDecimal(ay);
    BigDecimal bBx  = new BigDecimal(bx);
    BigDecimal bBy  = new BigDecimal(by);
    BigDecimal bCx  = new BigDecimal(cx);
    BigDecimal bCy  = new BigDecimal(cy);
    BigDecimal bAcx = bAx.subtract(bCx, context);
    BigDecimal bAcy = bAy.subtract(bCy, context);
    BigDecimal bBcx = bBx.subtract(bCx, context);
    BigDecimal bBcy = bBy.subtract(bCy, context);
    BigDecimal bLeft = bAcx.multiply(bBcy, context);
    BigDecimal bRight = bAcy.multiply(bBcx, context);

    // These double differences are computed only to print next to the exact ones.
    double acx = ax - cx;
    double acy = ay - cy;
    double bcx = bx - cx;
    double bcy = by - cy;

    System.out.println(" acx: " + acx);
    System.out.println("    : " + bAcx);
    System.out.println(" bcy: " + bcy);
    System.out.println("    : " + bBcy);
    System.out.println(" acy: " + acy);
    System.out.println("    : " + bAcy);
    System.out.println(" bcx: " + bcx);
    System.out.println("    : " + bBcx);
    System.out.println("  exact left: " + bLeft);
    System.out.println("  exact right: " + bRight);
    return bLeft.subtract(bRight, context).doubleValue();
  }

  /**
   * In-circle test of point d against the circle through a, b and c,
   * falling back to exact arithmetic when the result is within the error bound.
   */
  public static double inCircle(Point2d a, Point2d b, Point2d c, Point2d d)
  {
    // Translates all points so that d is at the origin; each lift is a squared distance from d.
    double adx = a.x - d.x;
    double bdx = b.x - d.x;
    double cdx = c.x - d.x;
    double ady = a.y - d.y;
    double bdy = b.y - d.y;
    double cdy = c.y - d.y;
    double alift = adx * adx + ady * ady;
    double blift = bdx * bdx + bdy * bdy;
    double clift = cdx * cdx + cdy * cdy;
    double bdxcdy = bdx * cdy;
    double cdxbdy = cdx * bdy;
    double adxcdy = adx * cdy;
    double cdxady = cdx * ady;
    double adxbdy = adx * bdy;
    double bdxady = bdx * ady;
    // det expands the lifted 3x3 determinant; permanent uses the same terms with absolute values
    // and scales the error bound.
    double det = alift * (bdxcdy - cdxbdy) - blift * (adxcdy - cdxady) + clift * (adxbdy - bdxady);
    double permanent = (Math.abs(bdxcdy) + Math.abs(cdxbdy)) * alift
                     + (Math.abs(adxcdy) + Math.abs(cdxady)) * blift
                     + (Math.abs(adxbdy) + Math.abs(bdxady)) * clift;
    double errbound = iccerrboundA * permanent;
    // The floor matters when the points are close together: a permanent of 0.5 gives 5e-9, which
    // is raised to 1e-8, so more small results take the exact path.
    errbound = Math.max(errbound, iccerrboundA);
    // The comparisons are strict, so a det exactly at the bound is recomputed exactly.
    if((det > errbound) || (-det > errbound)) return det;
    return inCircleExact(a, b, c, d);
  }

  /**
   * BigDecimal subtract, multiply and add without a MathContext are exact. This repeats inCircle's
   * expansion, where bc, ca and ab are the three 2x2 minors, and rounds only at doubleValue.
   */
  public static double inCircleExact(Point2d a, Point2d b, Point2d c, Point2d d)
  {
    BigDecimal bAx  = new BigDecimal(a.x);
    BigDecimal bAy  = new BigDecimal(a.y);
    BigDecimal bBx  = new BigDecimal(b.x);
    BigDecimal bBy  = new BigDecimal(b.y);
    BigDecimal bCx  = new BigDecimal(c.x);
    BigDecimal bCy  = new BigDecimal(c.y);
    BigDecimal bDx  = new BigDecimal(d.x);
    BigDecimal bDy  = new BigDecimal(d.y);

    BigDecimal adx = bAx.subtract(bDx);
    BigDecimal bdx = bBx.subtract(bDx);
    BigDecimal cdx = bCx.subtract(bDx);
    BigDecimal ady = bAy.subtract(bDy);
    BigDecimal bdy = bBy.subtract(bDy);
    BigDecimal cdy = bCy.subtract(bDy);

    BigDecimal alift = adx.multiply(adx).add(ady.multiply(ady));
    BigDecimal blift = bdx.multiply(bdx).add(bdy.multiply(bdy));
    BigDecimal clift = cdx.multiply(cdx).add(cdy.multiply(cdy));

    BigDecimal bc = bdx.multiply(cdy).subtract(cdx.multiply(bdy));
    BigDecimal ca = adx.multiply(cdy).subtract(cdx.multiply(ady));
    BigDecimal ab = adx.multiply(bdy).subtract(bdx.multiply(ady));
    return alift.multiply(bc)
                .subtract(blift.multiply(ca))
                .add(clift.multiply(ab)).doubleValue();
  }

}
