package melvotra.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.vecmath.Point2d;

import melvotra.util.theUtil;

/**
 * Given unsorted edges, split the edges, weld the vertices to points, and build a set of topolgical edges 
 * that can then be turned into a polygon.  Uses an RTree to find intersections.
 */
public class PolyBuilder {
   
   private final double d_distTol;
   private final double d_vertWeldDist; // weld boundary vertices within this distance
   /**
    * Keys are rounded points, and values keep the unrounded point. Insertion order is kept so
    * build() numbers vertices in the order they were created.
    */
   private final HashMap<Point2d, Vert> d_vertMap;
   private final List<Edge> d_edges = new ArrayList<>();
   private final RTree<Edge> d_edgeSearch;
   
   public PolyBuilder(double distTol) {
      this(distTol, distTol);
   }
   
   /**
    * @param distTol used when checking for intersections between edges
    * @param vertWeldDist weld vertices of different edges within this distance.
    */
   public PolyBuilder(double distTol, double vertWeldDist) {
      d_vertMap = new LinkedHashMap<>();
      d_distTol = distTol;
      d_vertWeldDist = vertWeldDist;
      d_edgeSearch = new RTree<>();
   }
   
   /**
    * Returns true if the edge was added, false if it was degenerate (zero length) and thus ignored.
    */
   public boolean addEdge(double x1, double y1, double x2, double y2) {
      return addEdge(new Point2d(x1,y1), new Point2d(x2,y2));
   }
   
   public boolean addEdge(Point2d p1, Point2d p2) {
      Vert v1 = getVert(p1);
      Vert v2 = getVert(p2);
      // Both ends welded to the same vertex.
      if (v1 == v2)
         return false; // zero length edge
      Edge edge = new Edge(v1, v2, d_distTol);
      // split edge by intersections with prev edges...
      AABox bb = new AABox(edge.d_minx, edge.d_miny, 0, edge.d_maxx, edge.d_maxy, 0);
      // Edge bounds are already fattened by distTol, and the query pads by a further 2*distTol.
      AABoxTest boxTest = new AABoxTest(bb, d_distTol*2);
      // Only edges inserted earlier are visited, because this edge goes into the tree after the
      // search.
      d_edgeSearch.find(boxTest, (otherEdge, results) -> {
         List<double[]> pts = isect(edge, otherEdge);
         for (double[] tt : pts) {
            // get rounded vertex
            Point2d p = getVert(edge, tt[0]);
            // check that other edge is also at p (within tol)
            Point2d otherP = getVert(otherEdge, tt[1]);
            // A split happens only when both edges round to the same point, so a near-miss on
            // either edge is ignored.
            if (p.equals(otherP)) {
               // This key is rounded to distTol, not vertWeldDist. An existing vertex is reused
               // only when the two roundings give the same key.
               Vert v = d_vertMap.get(p);
               if (v == null) {
                  v = new Vert(p);
                  d_vertMap.put(p, v); // just add to map; the divs for both edges are added below
               }
               // The vertex must not already be in divs, so each vertex splits an edge at most
               // once. t is recomputed from the vertex's actual point so the divs order matches
               // its position.
               if (!edge.divs.containsValue(v)) { // not yet dividng at this vertex
                  tt[0] = Inter2D.nearestTOnLineSeg(v.p, edge.v1.p, edge.v2.p);
                  edge.divs.put(tt[0], v);
               }
               if (!otherEdge.divs.containsValue(v)) {
                  tt[1] = Inter2D.nearestTOnLineSeg(v.p, otherEdge.v1.p, otherEdge.v2.p);
                  otherEdge.divs.put(tt[1], v);
               }
            }
         }
      });
      // push on to edges list
      d_edges.add(edge);
      // add to search tree
      d_edgeSearch.insert(bb, edge);
      return true;
   }

   private Point2d getVert(Edge edge, double t) {
      // Rounded to distTol so that both edges of an intersection can be compared by exact
      // equality.
      return Util2D.round(Util2D.linePoint(edge.v1.p, edge.v2.p, t), d_distTol);
   }

   private Vert getVert(Point2d p) {
      // weld by looking up the point rounded to vertWeldDist
      Point2d rp = Util2D.round(p, d_vertWeldDist);
      Vert v = d_vertMap.get(rp);
      if (v == null) {
         v = new Vert(p); // keep the unrounded point for the vertex itself
         d_vertMap.put(rp , v);
      }
      return v;
   }
   
   private List<double[]> isect(Edge e1, Edge e2) {
      // Edges over the same two vertices are reported as sharing both endpoints.
      if (e1.equals(e2)) {
         List<double[]> shared = new ArrayList<>(1);
         shared.add(new double[] {0,0});
         shared.add(new double[] {1,1});
         return shared;
      }
      // Cheap rejection on the fattened bounds before the exact segment tests.
      if (! Inter2D.aabbAABBIntersect(e1.d_minx, e1.d_miny, e1.d_maxx, e1.d_maxy, e2.d_minx, e2.d_miny, e2.d_maxx, e2.d_maxy))
         return Collections.EMPTY_LIST;
      // An overlap is only checked when no single crossing point is found.
      double[] pt = Inter2D.isectLinesegLineseg(e1.v1.p, e1.v2.p, e2.v1.p, e2.v2.p, d_distTol);
      if (pt != null)
         return Arrays.asList(new double[][] {pt});
      double[][] shared = Inter2D.lineSeglineSegOverlap(e1.v1.p, e1.v2.p, e2.v1.p, e2.v2.p, d_distTol);
      if (shared != null) {
         List<double[]> shareds = new ArrayList<>(2);
         // shared[0] holds t values on e1, and shared[1] holds t values on e2.
         shareds.add(new double[] {shared[0][0], shared[1][0]}); // first shared endpoint
         shareds.add(new double[] {shared[0][1], shared[1][1]}); // second shared endpoint
         return shareds;
      }
      return Collections.EMPTY_LIST;
   }

   /**
    * @return resulting verts and edges after connecting up the split edges.
    */
   public Result build() {
      List<Point2d> verts = new ArrayList<>(d_vertMap.size());
      HashMap<Point2d, Integer> vertIndexMap = new HashMap<>();
      for (Vert vert : d_vertMap.values()) {
         // Separate Verts can hold equal points because they are keyed by different roundings, so
         // indices are assigned per distinct point.
         if (! vertIndexMap.containsKey(vert.p)) {
            vertIndexMap.put(vert.p, vertIndexMap.size());
            verts.add(vert.p);
         }
      }
      List<Integer> edgeList = new ArrayList<>(2 * d_edges.size());
      Set<IEdge> allEdges = new HashSet<>();
      for (Edge e : d_edges) {
         // need to handle the case where the same vertex might be used twice??? e.g. edge dv1 -> dv3 overlies other edges a -> b -> c -> a
         // need to traverse the divs key/value pairs, except swapping out new Edges where the vertices are the same consecutively in the divs...
         Iterator<Vert> vertIter = e.divs.values().iterator();
         // divs always holds t=0 and t=1, so there is at least one piece to emit.
         int last = vertIndexMap.get(vertIter.next().p);
         while (vertIter.hasNext()) {
            int v = vertIndexMap.get(vertIter.next().p);
            // IEdge ignores direction, so a piece shared by overlapping input edges is emitted
            // once.
            if (allEdges.add(new IEdge(last, v))) {
               edgeList.add(last);
               edgeList.add(v);
            }
            last = v;
         }
      }
      return new Result(verts.toArray(new Point2d[verts.size()]), theUtil.toIntArray(edgeList));
   }

   static class IEdge {
      private final int i1;
      private final int i2;
      public IEdge(int i1, int i2) {
         this.i1 = i1;
         this.i2 = i2;
      }
      @Override
      public int hashCode() {
         // The sum is symmetric, so (a,b) and (b,a) hash alike, matching equals.
         return i1 + i2;
      }
      @Override
      public boolean equals(Object obj) {
         IEdge rhs = (IEdge)obj;
         return i1 == rhs.i1 && i2 == rhs.i2 || i1 == rhs.i2 && i2 == rhs.i1;
      }
   }

   static class Vert {
      public final Point2d p;
      public Vert(Point2d p) {
         this.p = p;
      }
   }

   static class Edge {
      final Vert v1;
      final Vert v2;
      /**
       * The TreeMap sorts by t, so iterating values walks the edge from v1 to v2 through every
       * split vertex.
       */
      final TreeMap<Double, Vert> divs; // parameter values (t) for intersections between boundary edges.  Always contains 0 -> v1, 1 -> v2.
      double d_minx;
      double d_miny;
      double d_maxx;
      double d_maxy;
      public Edge(Vert v1, Vert v2, double distTol)
      {
         this.v1 = v1;
         this.v2 = v2;
         divs = new TreeMap<>();
         divs.put(0., v1);
         divs.put(1., v2);
         if (v1.p.x <= v2.p.x) {
            d_minx = v1.p.x;
            d_maxx = v2.p.x;
         }
         else {
            d_minx = v2.p.x;
            d_maxx = v1.p.x;
         }
         if (v1.p.y <= v2.p.y) {
            d_miny = v1.p.y;
            d_maxy = v2.p.y;
         }
         else {
            d_miny = v2.p.y;
            d_maxy = v1.p.y;
         }
         // fatten bounds for distTol
         d_minx -= distTol;
         d_miny -= distTol;
         d_maxx += distTol;
         d_maxy += distTol;
      }
      /**
       * This takes an Edge, so it is only chosen where the argument's static type is Edge.
       * Vertices are compared by identity, in either order.
       */
      public boolean equals(Edge rhs) {
         return v1 == rhs.v1 && v2 == rhs.v2 || v1 == rhs.v2 && v2 == rhs.v1;
      }
   }

   public static class Result {
      public final Point2d[] verts;
      public final int[] edges; // pairs of vertex indices 0,1  2,3  4,5 etc.
      public Result(Point2d[] verts, int[] edges) {
         this.verts = verts;
         this.edges = edges;
      }
   }
}
