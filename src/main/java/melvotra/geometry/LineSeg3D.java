/*
 * A straight 3D segment from p1 to p2, evaluated by a parameter t where t = 0 gives p1 and t = 1
 * gives p2. All geometric queries are passed to Util3D and Inter3D with the two endpoints.
 * Transform, projection, reversal and trimming each return a new segment or 2D segment, except
 * trim over the full 0..1 range, which returns this object.
 */
package melvotra.geometry;

import java.io.Serializable;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class LineSeg3D implements Serializable, Cloneable, IParametric3D
{
   static final long serialVersionUID = 1L;

   /**
    * The constructor stores the caller's Point3d objects without copying them, so changing those
    * points later changes this segment; clone is the method here that makes fresh copies.
    */
   public final Point3d p1;
   public final Point3d p2;

   @Override
   public boolean isLinear() {
      return true;
   }

   @Override
   public boolean isFinite() {
      return true;
   }

   public LineSeg3D(Point3d p1, Point3d p2)
   {
      this.p1 = p1;
      this.p2 = p2;
   }

   @Override
   public Object clone()
   {
      return new LineSeg3D(new Point3d(p1), new Point3d(p2));
   }

   public Vector3d getDir()
   {
      Vector3d out = new Vector3d();
      out.sub(p2, p1);
      return out;
   }

   public Vector3d getDirN()
   {
      Vector3d out = getDir();
      out.normalize();
      return out;
   }
   
   @Override
   public Vector3d getTangent(double t) {
      // A straight segment has the same tangent at every t, so t is ignored.
      return Util3D.vector(p1, p2);
   }

   @Override
   public int hashCode()
   {
      // Summing the two endpoint hashes gives the same value whichever way round the endpoints
      // are, which keeps hashCode consistent with equals.
      return 153629939 + p1.hashCode() + p2.hashCode();
   }

   @Override
   public boolean equals(Object obj)
   {
      if (obj == this)
         return true;
      if (! (obj instanceof LineSeg3D))
         return false;
      final LineSeg3D ls = (LineSeg3D)obj;
      // Direction is ignored, so a->b equals b->a; endpoints must match exactly, with no
      // tolerance.
      return ( p1.equals(ls.p1) && p2.equals(ls.p2) )||
      ( p1.equals(ls.p2) && p2.equals(ls.p1) );
   }

   public Point3d getMidpoint()
   {
      return Util3D.getMidPoint(p1, p2);
   }

   @Override
   public Point3d get(double t)
   {
      return Util3D.linesegPoint(p1, p2, t);
   }

   public double getT(Point3d p3)
   {
      return Util3D.tOnLineSeg(p1, p2, p3);
   }

   public Point3d getP1()
   {
      return p1;
   }

   public Point3d getP2()
   {
      return p2;
   }

   @Override
   public String toString()
   {
      return "LineSeg: " + p1 + " -> " + p2;
   }
   
   @Override
   public double length() {
      return p1.distance(p2);
   }
   
   public double lengthSq()
   {
      return p1.distanceSquared(p2);
   }
   
   public boolean lengthZero() {
      return p1.equals(p2);
   }

   public AABox getBoundingBox()
   {
      double xmin;
      double xmax;
      double ymin;
      double ymax;
      double zmin;
      double zmax;
      // Each axis is ordered on its own so the box is valid for any orientation; p1=(3,0,5) and
      // p2=(1,2,4) give min (1,0,4) and max (3,2,5).
      if (p1.x <= p2.x)
      {
         xmin = p1.x;
         xmax = p2.x;
      }
      else
      {
         xmin = p2.x;
         xmax = p1.x;
      }
      if (p1.y <= p2.y)
      {
         ymin = p1.y;
         ymax = p2.y;
      }
      else
      {
         ymin = p2.y;
         ymax = p1.y;
      }
      if (p1.z <= p2.z)
      {
         zmin = p1.z;
         zmax = p2.z;
      }
      else
      {
         zmin = p2.z;
         zmax = p1.z;
      }
      return new AABox(new Point3d(xmin, ymin, zmin), new Point3d(xmax, ymax, zmax));
   }

   @Override
   public LineSeg3D transform(Matrix4d trans)
   {
      return new LineSeg3D(Util3D.xform(trans, p1), Util3D.xform(trans, p2));
   }

   @Override
   public double getClosestT(Point3d p3)
   {
      return Inter3D.nearestTOnLineSeg(p1, p2, p3);
   }

   @Override
   public double[] getIsects(Plane3d plane, double distTol)
   {
      // Using the unnormalised getDir makes the line parameter equal the segment parameter, so the
      // 0 and 1 bounds here are the segment's ends; a NaN from this step yields an empty array,
      // otherwise exactly one t.
      double t = Util.clampTIfValid(Inter3D.linePlaneIntersectionT(p1, getDir(), plane, distTol), 0, 1, distTol);
      if (Double.isNaN(t))
         return new double[0];
      return new double[] {t};
   }

   @Override
   public IParametric2D projectToPlane(Plane3d projPlane, Matrix4d flatten)
   {
      Point3d q1 = projPlane.projectOntoPlane(p1);
      Point3d q2 = projPlane.projectOntoPlane(p2);
      // Matrix4d.transform changes q1 and q2 in place; only x and y are kept afterwards, and z is
      // dropped.
      flatten.transform(q1);
      flatten.transform(q2);
      return new LineSeg2D(new Point2d(q1.x, q1.y), new Point2d(q2.x, q2.y));
   }

   @Override
   public IParametric2D transform2D(Matrix4d flattenMat)
   {
      Point3d q1 = Util3D.xform(flattenMat, p1);
      Point3d q2 = Util3D.xform(flattenMat, p2);
      return new LineSeg2D(new Point2d(q1.x, q1.y), new Point2d(q2.x, q2.y));
   }

   @Override
   public IParametric3D reverse() {
      // The reversed segment shares these same point objects rather than copying them.
      return new LineSeg3D(p2, p1);
   }

   @Override
   public IParametric3D trim(double t1, double t2) {
      // The checks use exact equality, so only exactly 0 and 1 take the shortcuts; t1 > t2 gives a
      // reversed piece, e.g. trim(0.75, 0.25).
      if (t1 == 0 && t2 == 1)
         return this;
      if (t2 == 0 && t1 == 1)
         return reverse();
      return new LineSeg3D(get(t1), get(t2));
   }
}
