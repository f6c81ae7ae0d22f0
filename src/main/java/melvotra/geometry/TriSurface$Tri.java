package melvotra.geometry;

import java.util.Arrays;

import javax.vecmath.Point3d;

public class TriSurface$Tri {
  //package-private so TriSurface can read them directly
  final Point3d p1;
  final Point3d p2;
  final Point3d p3;
  final double weight;

  public TriSurface$Tri(Point3d p1, Point3d p2, Point3d p3) {
    // The weight defaults to the triangle's area, so sampling by weight is uniform over the
    // surface.
    this(p1, p2, p3, Util3D.simplePolygonArea(Arrays.asList(p1, p2, p3)));
  }

  /**
   * The weight is taken as given. A weight of 0.0 makes TriSurface.addTri refuse the triangle.
   */
  public TriSurface$Tri(Point3d p1, Point3d p2, Point3d p3, double weight) {
    this.p1 = p1;
    this.p2 = p2;
    this.p3 = p3;
    this.weight = weight;
  }

  /**
   * Whether this tri has zero weight.
   */
  public boolean isEmpty() {
    return this.weight == 0.0;
  }
}
