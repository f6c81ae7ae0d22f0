/*
 * Locates the triangle of a triangulation that holds a query point by walking from triangle to
 * neighboring triangle, and tests whether a point lies in a given triangle. Triangles are a flat
 * array of three vertex indices each, and the adjacency array holds one neighbor triangle number
 * per corner slot. Handle views one triangle at a chosen rotation of its corners, so the walk can
 * always treat the edge it came through as AB. findTriangle picks a start, crosses edges toward
 * the query using GeomTests.orient2d, and reports the triangle and whether the point is inside it,
 * on an edge or on a vertex.
 */
package melvotra.delaunay;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.vecmath.Point2d;

public class DnyUtil
{
  /**
   * Where the query was found relative to the reported triangle: strictly inside, on one of its
   * vertices, or on one of its edges.
   */
  public static enum FindClass
  {
    INSIDE,
    ONVERT,
    ONEDGE
  }

  /**
   * Result of a search; tri is the triangle number, not its offset in the flat triangle array.
   */
  public static class FindResult
  {
    public final int tri;
    public final FindClass where;

    public FindResult(int tri, FindClass where)
    {
      this.tri = tri;
      this.where = where;
    }
  }

  /**
   * Movable view of one triangle: tri is its array offset, a multiple of 3, and orient (0 to 2)
   * picks which stored corner acts as A, with B and C following cyclically so the winding order is
   * kept. The arrays are the caller's own, shared by reference.
   */
  public static class Handle
  {
    /**
     * Lookup tables replace modulo: with orient 2, B reads offset 0 and C reads offset 1.
     */
    private static final int[] plus1mod3 = {1,2,0};
    private static final int[] plus2mod3 = {2,0,1};
    public final int[] tris;
    public final int[] adj;
    public int tri, orient;

    public Handle(int[] tris, int[] adj, int tri, int orient)
    {
      this.tris = tris;
      this.adj = adj;
      this.tri = tri;
      this.orient = orient;
    }

    public int getA() { return tris[tri + orient]; }
    public int getB() { return tris[tri + plus1mod3[orient]]; }
    public int getC() { return tris[tri + plus2mod3[orient]]; }
    /**
     * Neighbor getters turn the stored triangle number into an array offset; a negative stored
     * entry gives a negative offset, which ends the walk in findTriangle.
     */
    public int getNeighborA() { return adj[tri + orient] * 3; }
    public int getNeighborB() { return adj[tri + plus1mod3[orient]] * 3; }
    public int getNeighborC() { return adj[tri + plus2mod3[orient]] * 3; }

    /**
     * Moves to triangle offset next and rotates it so that its slot A points back at the triangle
     * just left. Only rotations 1 and 2 are searched; rotation 0 is the fallback, which covers a
     * match at slot 0 and a negative next.
     */
    public void moveToNeighbor(int next)
    {
      int newOrient = 0;
      if(next >= 0)
      {
        for(int k = 1; k < 3; ++k)
        {
          if(adj[next + k] * 3 == tri)
          {
            newOrient = k;
            break;
          }
        }
      }
      tri = next;
      orient = newOrient;
    }
  }

  public static FindResult findTriangle(TriangulatorInfo info, Point2d query)
  {
    return findTriangle(Arrays.asList(info.points), info.triangles, info.adjTris, query);
  }

  public static FindResult findTriangle(TriangulatorInfo info, Point2d query, int start)
  {
    return findTriangle(Arrays.asList(info.points), info.triangles, info.adjTris, query, start);
  }

  public static FindResult findTriangle(List<? extends Point2d> points, int[] triangles, int[] adjacency, Point2d query)
  {
    return findTriangle(points, triangles, adjacency, query, -1);
  }

  /**
   * Returns null when there are no triangles or when the walk steps past a negative neighbor, that
   * is, out of the mesh.
   */
  public static FindResult findTriangle(List<? extends Point2d> points, int[] triangles, int[] adjacency, Point2d query, int start)
  {
    if(triangles.length == 0) return null;
    int triCount = triangles.length / 3;
    int startIdx;
    if(start < 0)
    {
      int steps;
      // steps becomes the ceiling of the cube root of triCount: 100 triangles give 5, since 4^3 =
      // 64 < 100 <= 125.
      for(steps = 0; steps * steps * steps < triCount; ++steps);
      double bestDist = Double.MAX_VALUE;
      int bestIdx = 0;

      // The fixed seed makes repeated calls on the same mesh start from the same triangle.
      Random random = new Random(0L);
      for(int s = 0; s < steps; ++s)
      {
        int idx = ((int)(random.nextDouble() * triCount)) * 3;
        double distanceSquared = points.get(triangles[idx + 0]).distanceSquared(query);
        if(distanceSquared < bestDist)
        {
          bestDist = distanceSquared;
          bestIdx = idx;
        }
      }
      startIdx = bestIdx;
      // Only corners 0 and 1 of the sampled start are compared here; corner 2 is left to the
      // walk's own vertex test.
      if(points.get(triangles[startIdx + 0]).equals(query) ||
         points.get(triangles[startIdx + 1]).equals(query))
      {
        return new FindResult(startIdx / 3, FindClass.ONVERT);
      }
    }
    else
    {
      // A caller-supplied start is a triangle number and skips the sampling and the vertex
      // shortcut.
      startIdx = start * 3;
    }

    Handle handle = new Handle(triangles, adjacency, startIdx, 0);

    // Check if we're in the 1st triangle, and if not find search direction
    if(GeomTests.orient2d(points.get(handle.getA()), points.get(handle.getB()), query) < 0.0)
    {
      // If the query lies strictly right of AB, step across that edge. The neighbor is then
      // rotated so the shared edge is its AB, with the query on its inner side, so only BC and CA
      // need testing.
      handle.moveToNeighbor(handle.getNeighborA());
    }
    while(handle.tri >= 0)
    {
      Point2d pa = points.get(handle.getA());
      Point2d pb = points.get(handle.getB());
      Point2d pc = points.get(handle.getC());
      if(pc.equals(query)) return new FindResult(handle.tri / 3, FindClass.ONVERT);

      // A positive oCb means the query is right of the directed edge B to C, outside BC. A
      // positive oAc means it is outside CA.
      double oCb = GeomTests.orient2d(pc, pb, query);
      double oAc = GeomTests.orient2d(pa, pc, query);
      boolean contrary = false;
      if(oCb > 0.0)
      {
        if(oAc > 0.0)
        {
          // When the query is outside both edges, the sign of the dot product of (c - query) with
          // (b - a) decides which edge to cross: positive crosses CA through neighbor C, otherwise
          // BC through neighbor B.
          contrary = ((pc.x - query.x) * (pb.x - pa.x) + (pc.y - query.y) * (pb.y - pa.y)) > 0.0;
        }
      }
      else
      {
        if(oAc > 0.0)
        {
          contrary = true;
        }
        else
        {
          // A zero on BC or CA marks the point as lying on that edge; AB is not tested again here.
          FindClass where = (oCb == 0.0 || oAc == 0.0) ? FindClass.ONEDGE : FindClass.INSIDE;
          return new FindResult(handle.tri / 3, where);
        }
      }
      if(contrary)
      {
        handle.moveToNeighbor(handle.getNeighborC());
      }
      else
      {
        handle.moveToNeighbor(handle.getNeighborB());
      }
    }
    return null;
  }

  public static boolean contains(Point2d[] points, int[] triangles, int tri, Point2d query)
  {
    int i1 = tri * 3;
    return contains(points[triangles[i1+0]], points[triangles[i1+1]], points[triangles[i1+2]], query);
  }

  /**
   * True when p is on or left of all three directed edges, so a counter-clockwise triangle counts
   * its boundary as inside.
   */
  public static boolean contains(Point2d a, Point2d b, Point2d c, Point2d p)
  {
    return (GeomTests.orient2d(a, b, p) >= 0.0) &&
        (GeomTests.orient2d(b, c, p) >= 0.0) &&
        (GeomTests.orient2d(c, a, p) >= 0.0);
  }

}
