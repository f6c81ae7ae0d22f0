package melvotra.geometry;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

public class Ray3d
{
   public final Point3d origin;
   public final Vector3d dir;
   /**
    * With the two-point constructor, this is the origin-to-target distance and dir is unit length.
    */
   public final double length;
   
   public Ray3d(Point3d origin, Vector3d dir, double length)
   {
      this.origin = origin;
      this.dir = dir;
      this.length = length;
   }

   /**
    * Build a finite-length ray from an origin towards a target.  p1() will be the origin.  p2() will be the target.
    */
   public Ray3d(Point3d origin, Point3d target)
   {
      this.origin = origin;
      dir = Util3D.vector(origin, target);
      // dir is normalized here and its prior length is kept, so get(length) returns the target.
      this.length = Util3D.safeNormalize(dir, 0);
   }
   
   public Point3d p1() {
      return origin;
   }

   public Point3d p2() {
      assert isFinite();
      return get(length);
   }

   /**
    * @return true if this a finite-length ray created with p1,p2 constructor.
    */
   public boolean isFinite() {
      // A ray whose length is Double.MAX_VALUE or infinity counts as unbounded.
      return length < Double.MAX_VALUE;
   }

   public Point3d evaluate(double dist)
   {
      return get(dist);
   }

   public Point3d get(double dist)
   {
      // dist is in units of dir, and equals true distance only when dir is unit length.
      return new Point3d(origin.x + dir.x*dist, origin.y + dir.y*dist, origin.z + dir.z*dist);
   }
   
   public double distance(Point3d p) {
      double vx = p.x - origin.x;
      double vy = p.y - origin.y;
      double vz = p.z - origin.z;
      // dp = v dot dir
      return vx * dir.x + vy * dir.y + vz * dir.z;
   }

}
