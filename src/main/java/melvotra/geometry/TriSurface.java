package melvotra.geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import javax.vecmath.Point3d;

import melvotra.util.WeightedRng;

/**
 * A set of triangles for weighted random point sampling. totalWeight is the sum of the stored
 * weights.
 */
public class TriSurface {
  public List<TriSurface$Tri> tris = new ArrayList<>();
  public double totalWeight = 0.0;

  /**
   * Add a triangle to the surface. The area of the triangle is automatically determined from the X,Y and Z coordinates and used as its weight.
   * <p>
   * Returns true if the surface was modified.
   */
  public boolean addTri(Point3d p1, Point3d p2, Point3d p3) {
    return addTri(new TriSurface$Tri(p1, p2, p3));
  }

  /**
   * Add a custom-weighted tri to the surface.
   * <p>
   * Returns true if the surface was modified.
   */
  public boolean addTri(TriSurface$Tri tri) {
    // Only an exact 0.0 weight is refused. Negative weights are accepted.
    if (tri.weight == 0.0) {
      return false;
    }
    tris.add(tri);
    totalWeight += tri.weight;
    return true;
  }

  /**
   * The |= operator still calls addTri for every element after one returns true.
   */
  public boolean addTris(Collection<TriSurface$Tri> tris) {
    boolean ret = false;
    for (TriSurface$Tri tri : tris) {
      ret |= addTri(tri);
    }
    return ret;
  }

  /**
   * Add multiple tris, all at once.
   */
  public boolean addTris(Point3d[] pts, int[] tris) {
    int i = 0;
    boolean ret = false;
    while (i < tris.length) {
      ret |= addTri(pts[tris[i++]], pts[tris[i++]], pts[tris[i++]]);
    }
    return ret;
  }

  /**
   * Shares the same Tri objects and skips the zero-weight check in addTri.
   */
  public void addTris(TriSurface other) {
    this.tris.addAll(other.tris);
    this.totalWeight += other.totalWeight;
  }

  public boolean isEmpty() {
    return tris.isEmpty();
  }

  /**
   * Empty surfaces yield a supplier that returns null. Weights are copied when this is called, so
   * triangles added later are not sampled. Tri keys use identity, so duplicate triangles stay
   * separate entries.
   */
  public Supplier<Point3d> getPointGenerator(Random rand) {
    if (tris.isEmpty()) {
      return () -> null;
    } else if (tris.size() == 1) {
      return getPointGeneratorFromTri(tris.get(0), rand);
    } else {
      Map<TriSurface$Tri,Double> rngMap = new HashMap<>();
      for (TriSurface$Tri tri : tris) {
        rngMap.put(tri, tri.weight);
      }
      WeightedRng<TriSurface$Tri> rng = new WeightedRng<>(rngMap);
      return () -> {
        TriSurface$Tri tri = rng.nextValue(rand);
        return Util3D.getRandomPointInTri(tri.p1, tri.p2, tri.p3, rand);
      };
    }
  }

  private static Supplier<Point3d> getPointGeneratorFromTri(TriSurface$Tri tri, Random rand) {
    return () -> Util3D.getRandomPointInTri(tri.p1, tri.p2, tri.p3, rand);
  }
}
