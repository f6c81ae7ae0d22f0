/*
 * Search test for a tree of AABoxes, used to keep only boxes that a ray or bounded segment from p1
 * along lineDir touches. Each box is intersected with the line, and the reported interval is
 * checked against the ray's start and its maximum parameter.
 */
package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import melvotra.geometry.search.Containment;
import melvotra.geometry.search.ITest;
import melvotra.util.theUtil;

public class RayAABoxTest implements ITest<AABox>
{
   private final Point3d d_p1;
   private final Vector3d d_lineDir;
   private final double d_maxT;
   private final double d_tol;
   public RayAABoxTest(Point3d p1, Vector3d lineDir, double tol) {
      this(p1, lineDir, Double.POSITIVE_INFINITY, tol); 
   }
   public RayAABoxTest(Point3d p1, Vector3d lineDir, double maxT, double tol) {
      d_p1 = p1;
      d_lineDir = lineDir;
      // The end limit is widened by tol so boxes just past the end still count; with the
      // three-argument constructor it stays infinite.
      d_maxT = maxT + tol;
      d_tol = tol;
   }
   @Override
   public Containment test(AABox box)
   {
      double[] ts = Inter3D.lineAABoxIsect(d_p1, d_lineDir, box.getMin(), box.getMax(), d_tol);
      // A box counts only if the second value is not below 0 within tol and the first is not past
      // maxT; with maxT = 2 and tol = 0.1, an interval of 2.05..3 intersects.
      if (ts != null && theUtil.ge0(ts[1], d_tol) && ts[0] <= d_maxT)
         return Containment.INTERSECTS;
      else
         return Containment.OUTSIDE;
   }
}
