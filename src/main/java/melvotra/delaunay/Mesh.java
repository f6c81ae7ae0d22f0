package melvotra.delaunay;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.DoubleBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.function.ToIntFunction;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.IntStream;

import javax.vecmath.Point2d;

import melvotra.util.Pair;

/**
 * 2D Constrained Delaunay mesh triangulator
 *
 * Simple 2D Delaunay mesh generator allows constrained edges and
 * Steiner points for good element generation
 *
 * Usage
 *   Mesh mesh = new Mesh();
 *   for (all vertices) mesh.addPoint(x, y);
 *   for (all constrained edges) mesh.addEdge(i0, i1, id);
 *   mesh.triangulateConvexHull(Mesh.OPTION_REFINE);
 *   TriangulatorInfo ti = mesh.getOutput();
 *
 *   Optional, before triangulating:
 *   mesh.setMaxArea(maxArea);
 */
public class Mesh {
  
  //boundary ID definitions 
  //special purpose IDs
  /** unconstrained edge ID used to indicate the edge is not part of the PSLC. */
  public static final int EDGEID_UNCONSTRAINED=0; 
  /** reserved boundary ID for indicating that a triangle edge is on the boundary. */
  public static final int EDGEID_BOUNDARY=1;      
  /** default edge ID unless specified with addEdge method. */
  public static final int EDGEID_DEFAULT=2;       
  /** offset for ID numbering, all lower IDs are reserved. */
  public static final int EDGEID_CUSTOM_OFFSET=3; 
  
  //triangulate options
  /** triangulation option bit mask to specify generation of refined Delaunay triangles */
  public static final int OPTION_REFINE=1;
  /** triangulation option bit mask to specify coloring of the triangles for display */
  public static final int OPTION_COLOR_DISPLAY=2;
  
  //output options
  /** triangle output option bit mask to specify generation of adjacency array
   * @see #getOutput(int) */
  public static final int OUTOPT_ADJACENCY=1;
  /** triangle output option bit mask to specify generation of element color array
   * @see #getOutput(int) */
  public static final int OUTOPT_COLORS=2;
  /** triangle output option bit mask to specify generation of edges array
   * @see #getOutput(int) */
  public static final int OUTOPT_EDGES=4;
  
  //refinement options
  /** bitmask to enable splitting of encroached constrained edges during refinement. */
  public static final int REFOPT_CONFORMING=1;
  /** bitmask to specify splitting of boundary edges. */
  public static final int REFOPT_SPLIT_BOUNDARY_EDGES=2;
  /** default refinement options bitmask, currently set to {@link #REFOPT_CONFORMING} | 
   * {@link #REFOPT_SPLIT_BOUNDARY_EDGES} */
  public static final int REFOPT_DEFAULT = REFOPT_CONFORMING | REFOPT_SPLIT_BOUNDARY_EDGES;
  
  

  private static final Logger LOGGER = Logger.getLogger(Mesh.class.getName());

  private static final double UNUSED_AREA = Double.MAX_VALUE;

  // arraylist of vertices
  private final List<Vertex> d_verts = new ArrayList<>();
  // arraylist of triangles
  private final List<Triangle> d_tris = new ArrayList<>();
  // arraylist of edges
  private final List<Edge> d_edges = new ArrayList<>();
  
  // handle to the boundary "fake" triangle
  private Handle d_outside;
  
  // the three initial vertices defining a triangle larger than 
  // the convex hull of the original vertices
  private Vertex d_infV1, d_infV2, d_infV3;
  
  // random number generator for sampling the start triangle of a walk
  private Random d_random;
  
  // indices of the output (inside) triangles
  private int[] d_resultTris; 
  
  private boolean d_checkArea = false;
  private double d_maxArea = Double.MAX_VALUE;
  
  private int d_refOpts = REFOPT_DEFAULT;
  private int d_defEdgeId = EDGEID_DEFAULT;
  
  /**
   * default minimum angle used if not specified in the triangulate
   * methods. This value defaults to 20 degrees.
   */
  public static final double DEF_MIN_ANGLE = 20;
  
  /**
   * Sets the default edge ID used in the PSLC when added through
   * addEdge(v1, v2). EDGEID_UNCONSTRAINED is ignored.
   *
   * @param id the default ID 
   * @see #addEdge(int, int) 
   */
  public void setDefaultEdgeId(int id) {
    // EDGEID_UNCONSTRAINED marks an edge as not part of the constraints, so it cannot serve as the
    // default.
    if (id == EDGEID_UNCONSTRAINED)
      return ;
    d_defEdgeId = id;
  }
  
  /**
   * Returns the current setting of the default edge ID for input edges.
   * 
   * @return default edge ID
   * @see #addEdge(int, int, int) 
   * @see #setDefaultEdgeId(int) 
   */
  public int getDefaultEdgeId() {
    return( d_defEdgeId );
  }

  
  /**
   *
   * Create a new vertex
   * @param x x coordinate
   * @param y  y coordinate
   *
   * @return the new vertex
   *
   * @see #addEdge
   *
   */
  public Vertex newVertex(double x, double y) {
    return newVertex(x, y, Double.MAX_VALUE);
  }

  /**
   * Create a new vertex with a maximum area for the triangles around it
   * @param x x coordinate
   * @param y y coordinate
   * @param maxArea maximum triangle area at this vertex
   * @return the new vertex
   */
  public Vertex newVertex(double x, double y, double maxArea) {
    Vertex v = new Vertex(x, y, maxArea);

    // add to d_verts
    d_verts.add(v);
    // Ids are one-based: the first vertex gets 1, so v.id - 1 is its index in d_verts.
    v.id = d_verts.size();

    return( v );
  }

  public Vertex getInfV1() {
    return( d_infV1 );
  }

  public Vertex getInfV2() {
    return( d_infV2 );
  }

  public Vertex getInfV3() {
    return( d_infV3 );
  }

  public Handle getOutside() {
    return( d_outside );
  }

  public List<Vertex> getVerts() {
    return( d_verts );
  }

  public List<Triangle> getTris() {
    return( d_tris );
  }

  private Handle newTriangle(Vertex a, Vertex b, Vertex c) {
    Triangle t = new Triangle(a, b, c);

    // add to d_tris
    d_tris.add(t);
    // Same one-based rule for triangles. The new handle has orient 0, with A being the first
    // corner passed.
    t.id = d_tris.size();

    return new Handle(t, 0);
  }

  /**
   * Add a point to the model
   * @param x x coordinate
   * @param y y coordinate
   * @return the new vertex
   */
  public Vertex addPoint(double x, double y) {
    return addPoint(x, y, Double.MAX_VALUE);
  }

  /**
   * Add a point to the model
   * @param x x coordinate
   * @param y y coordinate
   * @param maxArea maximum triangle area at this point
   * @return the new vertex
   */
  public Vertex addPoint(double x, double y, double maxArea) {
    return newVertex(x, y, maxArea);
  }

  /**
   * Add multiple points to the model
   * @param coords array with x, y components interleaved
   */
  public void addPoints(double... coords) {
    assert (coords.length % 2 == 0);

    // Stopping at length - 1 drops an odd trailing value when assertions are off.
    for (int i = 0; i < coords.length - 1; i += 2) {
      addPoint(coords[ i], coords[ i + 1]);
    }
  }

  /**
   * Add multiple points to the model
   * @param coords buffer with x, y components interleaved
   */
  public void addPoints(DoubleBuffer coords) {
    // duplicate leaves the caller's buffer position unchanged. An odd number of remaining values
    // throws BufferUnderflowException on the last read.
    DoubleBuffer dbuf = coords.duplicate();

    while (dbuf.hasRemaining()) {
      addPoint(dbuf.get(), dbuf.get());
    }
  }

  /**
   * Add multiple points to the model
   * @param points the points to add
   */
  public void addPoints(Collection<? extends Point2d> points) {
    for (Point2d p : points) {
      addPoint(p.x, p.y);
    }
  }

  /**
   * Add a constrained edge with the default edge ID
   * @param v1 zero-based index of the first vertex
   * @param v2 zero-based index of the second vertex
   * @return the new edge
   * @see #setDefaultEdgeId(int)
   */
  public Edge addEdge(int v1, int v2) {
    return addEdge(v1, v2, d_defEdgeId);
  }

  /**
   * Add a constrained edge
   * @param v1 zero-based index of the first vertex
   * @param v2 zero-based index of the second vertex
   * @param id the edge ID
   * @return the new edge
   */
  public Edge addEdge(int v1, int v2, int id) {
    // vertex ids are one-based internally
    Edge e = new Edge(v1 + 1, v2 + 1, id);
    // Indices are not checked here; they are looked up in d_verts only when triangulating.
    d_edges.add(e);
    return e;
  }

  /**
   * Add multiple edges to the PSLC with the default edge ID
   * @param verts array with vertex index pairs
   * @see #addEdge(int, int)
   */
  public void addEdges(int... verts) {
    assert (verts.length % 2 == 0);

    for (int i = 0; i < verts.length - 1; i += 2) {
      addEdge(verts[ i], verts[ i + 1]);
    }
  }
  
  /**
   * Add multiple edges to the PSLC with their edge IDs.
   * @param verts array with values v0=edge0.v0, v1=edge0.v1, v2=edge0.id, v3=edge1.v0, ... 
   * @see #addEdge(int, int, int) 
   */
  public void addIdEdges(int... verts) {
    assert (verts.length % 3 == 0);

    for (int i = 0; i < verts.length - 1; i += 3) {
      addEdge(verts[ i], verts[ i + 1], verts[ i + 2]);
    }
  }

  /**
   * Add multiple edges to the model
   * @param verts   buffer with vertex index pairs
   * @see #addEdge(int, int)
   */
  public void addEdges(IntBuffer verts) {
    IntBuffer dbuf = verts.duplicate();

    while (dbuf.hasRemaining()) {
      addEdge(dbuf.get(), dbuf.get());
    }
  }

  /**
   * Add multiple edges to the model
   * @param verts   buffer with vertex index and edge ID triplets
   * @see #addEdge(int, int, int)
   */
  public void addIdEdges(IntBuffer verts) {
    IntBuffer dbuf = verts.duplicate();

    while (dbuf.hasRemaining()) {
      addEdge(dbuf.get(), dbuf.get(), dbuf.get());
    }
  }
  
  /**
   * Add multiple edges to the model
   * @param vertexIds List with vertex index pairs
   * @see #addEdge(int, int)
   */
  public void addEdges(List<Integer> vertexIds) {
    // A null list adds nothing, and an odd trailing index is ignored.
    if (vertexIds == null) {
      return ;
    }

    Iterator<Integer> iter = vertexIds.iterator();
    while (iter.hasNext()) {
      int pid0 = iter.next();
      if (iter.hasNext()) {
        int pid1 = iter.next();
        addEdge(pid0, pid1);
      }
    }
  }

  /**
   * Add multiple edges to the model
   * @param verts   IntStream with vertex index pairs
   * @see #addEdge(int, int)
   */
  public void addEdges(IntStream verts) {
    // Single-element arrays let the lambda update state. forEachOrdered keeps pairs in stream
    // order even for parallel streams, and a trailing partial pair is dropped.
    final int[] c = {0};
    final int[] pts = new int[2];

    verts.forEachOrdered(pt -> {
      pts[c[0]++] = pt;
      if (c[0] == pts.length) {
        addEdge(pts[0], pts[1]);
        c[0] = 0;
      }
    });
  }

  /**
   * Add multiple edges to the model
   * @param verts   IntStream with vertex index and edge ID triplets
   * @see #addEdge(int, int, int)
   */
  public void addIdEdges(IntStream verts) {
    final int[] c = {0};
    final int[] pts = new int[3];

    verts.forEachOrdered(pt -> {
      pts[c[0]++] = pt;
      if (c[0] == pts.length) {
        addEdge(pts[0], pts[1], pts[2]);
        c[0] = 0;
      }
    });
  }

  // the minimum corner angle (in degrees)
  double minAngle = DEF_MIN_ANGLE;
  /**
   * setMinAngle and every triangulate call recompute these.
   */
  double cosmin = Math.cos(minAngle * Math.PI / 180);  // cosine of min angle
  double cos2min = cosmin * cosmin;      // for test without sqrt


  /* 
   * Check for poorly shaped triangle and insert on checkTriQ
   */
  public double checkQuality(PriorityQueue<QTri> checkTriQ, Handle h) {
    // Outside triangles are never refined.
    if (h.tri.color == 0) {
      return 0;
    }
    Vertex pa = h.getA(), pb = h.getB(), pc = h.getC();
    Point2d pap = pa.pt, pbp = pb.pt, pcp = pc.pt;

    // check the quality of the triangle
    // compute the edge vectors
    double eba0 = pap.x - pbp.x, eba1 = pap.y - pbp.y;
    double ecb0 = pbp.x - pcp.x, ecb1 = pbp.y - pcp.y;
    double eac0 = pcp.x - pap.x, eac1 = pcp.y - pap.y;
    // square each of them
    double eba0s = eba0 * eba0, eba1s = eba1 * eba1,
            ecb0s = ecb0 * ecb0, ecb1s = ecb1 * ecb1,
            eac0s = eac0 * eac0, eac1s = eac1 * eac1;
    // These are squared edge lengths.
    double elenAB = eba0s + eba1s, elenBC = ecb0s + ecb1s,
            elenAC = eac0s + eac1s;

    // find the shortest edge, the smallest angle is opposite to it
    double minCos;
    double elenMin;
    // hMax is turned so its A is the corner with the smallest angle; its edges a-b and c-a are the
    // two sides meeting there.
    Handle hMax = null;

    // The smallest angle is opposite the shortest side and is at most 60 degrees. Its cosine is
    // therefore positive, and squared cosines compare in the same order without sqrt. minCos holds
    // that squared cosine; for the default 20 degrees, cos2min is about 0.883.
    if (elenAB < elenBC && elenAB < elenAC) {
      // A-B is shortest, gap angle is C
      hMax = h.getHandleC();
      minCos = (eac0 * ecb0 + eac1 * ecb1);
      minCos = minCos * minCos / (elenAC * elenBC);
      elenMin = elenAB;
    } else if (elenBC < elenAC) {
      // B-C is shortest, gap angle is A
      hMax = h;
      minCos = (eba0 * eac0 + eba1 * eac1);
      minCos = minCos * minCos / (elenAB * elenAC);
      elenMin = elenBC;
    } else {
      // A-C is shortest, gap angle is B
      hMax = h.getHandleB();
      minCos = (ecb0 * eba0 + ecb1 * eba1);
      minCos = minCos * minCos / (elenBC * elenAB);
      elenMin = elenAC;
    }

    // check for area
    if (d_checkArea) {
      // Half the cross product of A-B and B-C, positive for counterclockwise corners. Example:
      // A(0,0), B(1,0), C(0,1) gives 0.5.
      double area = .5 * (eba0 * ecb1 - eba1 * ecb0);
      // The limit is the smallest of the global maximum and the three vertex maxima. Vertex limits
      // apply only after setMaxArea has turned the check on.
      double maxArea = d_maxArea;
      if (pa.maxArea < maxArea) {
        maxArea = pa.maxArea;
      }
      if (pb.maxArea < maxArea) {
        maxArea = pb.maxArea;
      }
      if (pc.maxArea < maxArea) {
        maxArea = pc.maxArea;
      }
      if (area > maxArea) {
        QTri qtri = new QTri(h.tri, h.tri.v[0], h.tri.v[1], h.tri.v[2], elenMin);
        checkTriQ.offer(qtri);
      }
    }

    // A larger squared cosine means a smaller angle, so this fires when the smallest angle is
    // below minAngle. A triangle can be queued twice, once for area and once for angle.
    if (minCos > cos2min) {
      // an angle between two constrained edges cannot be split
      boolean constrained = hMax.isConstrained() && (hMax.getHandleC().isConstrained() ? true : false);
      if (!constrained) {
        QTri qtri = new QTri(h.tri, h.tri.v[0], h.tri.v[1], h.tri.v[2], elenMin);
        checkTriQ.offer(qtri);
      }
    }

    return minCos;
  }

  /**
   * Returns 1 when p2 lies inside or on the circle that has p0-p1 as its diameter, meaning the dot
   * product of p0-p2 and p1-p2 is not positive. Example: p0(0,0), p1(2,0), p2(1,0.5) gives -0.75,
   * so 1.
   */
  public static int encroachSeg(Point2d p0, Point2d p1, Point2d p2) {
    // check for circumcircle of diameter test
    // return 0 if not encroach; 1 if encroach

    double dx = p0.x - p2.x,  dy = p0.y - p2.y;
    double dotProduct = dx * (p1.x - p2.x) + dy * (p1.y - p2.y);

    if (dotProduct > 0) {
      return 0;
    }

    return 1;
  }

  private static boolean isBoundary(Handle fh) {
    // True when exactly one of the triangle and its neighbor across a-b is inside; a missing
    // neighbor counts as outside.
    boolean curInside = fh.tri.color != 0;
    boolean neighborInside = (fh.getNeighborA() != null) ? fh.getNeighborA().tri.color != 0 : false;
    return curInside != neighborInside;
  }

  /**
   * check for encroaching edge and queue on checkEdgeQ
   */
  private boolean checkEncroach(Queue<QEdge> checkEdgeQ, Handle h) {
    // check edge a-b for encroachment by the opposite vertex
    Point2d p0, p1, p2;
    p0 = h.getA().pt;
    p1 = h.getB().pt;
    p2 = h.getC().pt;

    boolean encroach = false;
    // Only constrained edges are tested. The return value reports encroachment even when the
    // options leave the edge unqueued.
    if (h.isConstrained()) {
      int encAC;

      // compute dot product to check for encroaching point
      encAC = encroachSeg(p0, p1, p2);

      encroach = (encAC == 1);
      if (encroach) {
        if (getRefinementOpt(REFOPT_CONFORMING)) {
          // With REFOPT_SPLIT_BOUNDARY_EDGES off, edges between inside and outside are never
          // split.
          if (getRefinementOpt(REFOPT_SPLIT_BOUNDARY_EDGES) || !isBoundary(h)) {
            // Both half-edges are queued, so the split can proceed from whichever side is still
            // valid when the entry comes up.
            QEdge encE = new QEdge(new Handle(h.tri, h.orient), h.getA(), h.getB());
            checkEdgeQ.offer(encE);

            Handle h2 = h.getNeighborA();
            encE = new QEdge(new Handle(h2.tri, h2.orient), h.getB(), h.getA());
            checkEdgeQ.offer(encE);
          }
        }
      }
    }

    return encroach;
  }

  private void checkEncroach(Queue<QEdge> checkEdgeQ, Triangle t) {
    checkEncroach(checkEdgeQ, new Handle(t, 0));
    checkEncroach(checkEdgeQ, new Handle(t, 1));
    checkEncroach(checkEdgeQ, new Handle(t, 2));
  }

  /**
   * These are fields so that insertVertex can queue work during refinement.
   */
  PriorityQueue<QTri> badTriQ = new PriorityQueue<>();
  Queue<QEdge> badEdgeQ = new ArrayDeque<>();

  /**
   * Delaunay refinement. Every encroached constrained half-edge goes into badEdgeQ, and every
   * inside triangle that is too skinny or too large goes into badTriQ. The loop then drains both
   * queues, always emptying the edge queue before taking a triangle. Returns false when an edge
   * can no longer be split in floating point or a flip fails, and the mesh stays as it is at that
   * point.
   */
  private boolean refine() {
    Handle ccwTri;

    // first check all the edges
    for (Triangle tri1 : d_tris) {
      ccwTri = new Handle(tri1, 0);
      checkEncroach(badEdgeQ, ccwTri);

      ccwTri = new Handle(tri1, 1);
      checkEncroach(badEdgeQ, ccwTri);

      ccwTri = new Handle(tri1, 2);
      checkEncroach(badEdgeQ, ccwTri);
    }

    // now check all the triangles
    for (Triangle tri1 : d_tris) {
      ccwTri = new Handle(tri1, 0);
      checkQuality(badTriQ, ccwTri);
    }

    // split all the segments: for each encroached segment:
    // split pt, check to see if all is fine
    while (!badTriQ.isEmpty() || !badEdgeQ.isEmpty()) {
      // Delaunay refinement loop, first check the bad edge Q
      if (!badEdgeQ.isEmpty()) {
        // Entries can be stale because an earlier split or flip may have rebuilt this triangle.
        // The entry is used only if its handle still runs from a to b.
        QEdge qedge = badEdgeQ.remove();

        // check still a valid encroachment
        if (qedge.tri.getA() == qedge.a && qedge.tri.getB() == qedge.b) {
          Handle tri = qedge.tri;

          boolean splitA = false, splitB = false;

          // splitA marks another constrained edge meeting this one at a: edge c-a here, or edge
          // b-c of the opposite triangle, which also ends at a. splitB does the same for b. Only
          // inside triangles count.
          if (tri.tri.color != 0 && tri.getHandleC().isConstrained()) {
            splitA = true;
          }

          if (tri.tri.color != 0 && tri.getHandleB().isConstrained()) {
            splitB = true;
          }

          Handle h2 = tri.getNeighborA();
          if (h2.tri.color != 0 && h2.getHandleC().isConstrained()) {
            splitB = true;
          }
          if (h2.tri.color != 0 && h2.getHandleB().isConstrained()) {
            splitA = true;
          }

          double newx, newy;
          double rat = 0.5;

          double x1 = qedge.a.pt.x;
          double y1 = qedge.a.pt.y;
          double x2 = qedge.b.pt.x;
          double y2 = qedge.b.pt.y;

          if (splitA && splitB) {
            rat = 0.5;  // split at midpoint
          } else if (splitA || splitB) {
            // first compute edge length
            double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            // When exactly one end touches another constraint, the cut goes at a power-of-two
            // distance from that end, between a third and two thirds of the length. Repeated
            // splits near the shared vertex then all land at power-of-two distances from it.
            // Example: len 10 gives base 4 and rat 0.4, and with splitB rat 0.6 puts the point 4
            // from b.
            double base = 1.;
            while (len > 3. * base) {
              base *= 2.;
            }
            while (len < 1.5 * base) {
              base *= 0.5;
            }
            rat = base / len;
            if (splitB) {
              rat = 1. - rat;
            }
          }
          newx = x1 + rat * (x2 - x1);
          newy = y1 + rat * (y2 - y1);

          // If the new point rounds onto an endpoint, the edge is too short to split. Refinement
          // stops with false instead of looping on it.
          Point2d newPt = new Point2d(newx, newy);

          // make sure we are making progress by checking for getting duplicate
          if ((newPt.x == x1 && newPt.y == y1) || (newPt.x == x2 && newPt.y == y2)) {
            LOGGER.log(Level.WARNING, "Split edge too many times!");
            return false;
          }

          // add this vertex
          Vertex pv = newVertex(newPt.x, newPt.y);

          // split the edge and cavity retriangulate
          Handle[] th = new Handle[2];

          // splitEdge gives both halves the original edge id, so the pieces stay constrained.
          splitEdge(qedge.tri, pv, th);

          // cavity based Delaunay
          Handle start = qedge.tri.getHandleC();
          // Walks the triangles around the new vertex. Each unconstrained outer edge whose
          // opposite vertex lies in the circumcircle is flipped and the same handle is tested
          // again. Only triangles that pass are checked for encroachment and quality. The walk
          // ends on returning to the start handle.
          Handle h = start;
          Handle ht = h;
          while (true) {
            boolean swap = false;

            Vertex v = ht.getNeighborA().getC();

            Point2d p0, p1, p2;
            p0 = ht.getA().pt;
            p1 = ht.getB().pt;
            p2 = ht.getC().pt;

            if (!ht.isConstrained() && GeomTests.inCircle(p0, p1, p2, v.pt) > 0) {
              swap = swap(ht);
              if (!swap) {
                return false;
              }
              continue;
            }

            // not a bad triangle, so check adjacent edges and quality
            checkEncroach(badEdgeQ, ht.tri);
            checkQuality(badTriQ, ht);

            ht = ht.getNeighborB().getHandleB();
            if (sameHandle(ht, h)) {
              break;
            }
          }

        }

      } else {
        // not a bad edge
        QTri qtri = badTriQ.remove();
        Triangle tri = qtri.tri;

        // check still a valid triangle
        if (tri.v[ 0] != qtri.a
                || tri.v[ 1] != qtri.b
                || tri.v[ 2] != qtri.c) {
          // The corners no longer match the queued ones, so an earlier split or flip has replaced
          // this triangle.
          continue;
        }

        // insert vertex at the circumcenter
        Handle tmpIter = new Handle(tri, 0);

        // The circumcenter may lie outside this triangle, so insertVertex walks from here to find
        // the triangle that holds it.
        Point2d cc = circumcenter(tmpIter);

        Vertex pvTmp = newVertex(cc.x, cc.y);
        Handle firstInternalTri = new Handle(tri, 0);
        // With checkQ, insertVertex refuses points in outside triangles or on constrained edges
        // and returns OUTSIDE. It returns ENCROACHING when an edge of the new cavity is
        // encroached. When REFOPT_CONFORMING is set, the encroached edges it queued stay in
        // badEdgeQ after the undo, so the next iterations split them first.
        if (insertVertex(pvTmp, firstInternalTri, true) == ENCROACHING) {
          // this vertex causes an encroaching segment, so undo and try again
          undoVertex();
        }

      }
    }
    return true;
  }

  private void CheckSuperTriColor() {
    // make sure supertriangle is outside
    for (Triangle t : d_tris) {
      // Warns about any triangle on a supertriangle vertex that is not colored 0.
      if ((t.v[ 0].id == d_infV1.id)
              || (t.v[ 0].id == d_infV2.id)
              || (t.v[ 0].id == d_infV3.id)
              || (t.v[ 1].id == d_infV1.id)
              || (t.v[ 1].id == d_infV2.id)
              || (t.v[ 1].id == d_infV3.id)
              || (t.v[ 2].id == d_infV1.id)
              || (t.v[ 2].id == d_infV2.id)
              || (t.v[ 2].id == d_infV3.id)) {
        if (t.color == 0) {
          continue;
        }
        LOGGER.log(Level.WARNING, "bad color on outer triangle");
      }
    }
  }

  private Point2d circumcenter(Handle h) {
    // compute the edge vectors from a
    Point2d a = h.getA().pt;
    Point2d b = h.getB().pt;
    Point2d c = h.getC().pt;

    double dxa = b.x - a.x;
    double dya = b.y - a.y;
    double dxc = c.x - a.x;
    double dyc = c.y - a.y;

    double lena = dxa * dxa + dya * dya;
    double lenc = dxc * dxc + dyc * dyc;

    // orient2d(b,c,a) is twice the signed area of the triangle, and a degenerate triangle gives an
    // infinite or NaN point. Example: a(0,0), b(2,0), c(0,2) give lena = lenc = 4, orient2d 4, det
    // 0.125, offsets (1,1), so the center is (1,1).
    double det = .5 / GeomTests.orient2d(b, c, a);
    double xoff = det * (dyc * lena - dya * lenc);
    double yoff = det * (dxa * lenc - dxc * lena);

    double x = a.x + xoff;
    double y = a.y + yoff;

    return new Point2d(x, y);
  }

  /**
   * The acute angle threshold (in degrees) for refinement. This value
   * is used in the computation for when poor triangles are split.
   *
   * @param minAngle minimum angle threshold for a triangle (degrees)
   *
   */
  public void setMinAngle(double minAngle) {
    this.minAngle = minAngle;
    this.cosmin = Math.cos(minAngle * Math.PI / 180);
    cos2min = cosmin * cosmin;
  }

  /**
   * Set refinement options bitmasks to specifically control the refinement
   * process for insertion of Steiner points. The default refinement option
   * is defined by {@link #REFOPT_DEFAULT}.
   * @param refOpts the bitmask indicating the refinement options.
   * @see #REFOPT_CONFORMING 
   * @see #REFOPT_SPLIT_BOUNDARY_EDGES 
   */
  public void setRefinementOptions(int refOpts) {
    d_refOpts = refOpts;
  }

  /**
   * Get the current refinement options bitmask.
   * @return the refinement options bitmask.
   * @see #REFOPT_CONFORMING 
   * @see #REFOPT_SPLIT_BOUNDARY_EDGES 
   */
  public int getRefinementOptions() {
    return d_refOpts;
  }
  
  /**
   * Sets the maximum allowed area for triangles in the mesh. This
   * option should be enabled before triangulate is run. Individual 
   * vertices use the minimum of either the maximum area specified
   * by setMaxArea or the maxArea of the vertex in newVertex.
   *
   * @param area area value
   *
   * @see #setMinAngle(double) 
   * @see #newVertex(double, double, double) 
   */
  public void setMaxArea(double area) {
    d_maxArea = (area);
    // Any value below Double.MAX_VALUE turns the area check on, and MAX_VALUE turns it off.
    d_checkArea = (area < Double.MAX_VALUE);
  }

  private boolean getRefinementOpt(int opt) {
    return ((d_refOpts & opt) == opt);
  }

  /**
   * Triangulates the mesh, keeping the regions enclosed by an odd
   * number of constrained edge rings.
   *
   * @param modelOptions options bitmask, see {@link #OPTION_REFINE} and {@link #OPTION_COLOR_DISPLAY}
   *
   * @return true if successful
   *
   * @see #setMaxArea(double)
   * @see #addEdge(int, int, int)
   * @see #addEdges(int[]) 
   * @see #addEdges(java.util.List) 
   * @see #newVertex(double, double) 
   */
  public boolean triangulateEvenOdd(int modelOptions) {
    return triangulateEvenOdd(modelOptions, DEF_MIN_ANGLE);
  }

  /**
   * Version of triangulateEvenOdd with minimum acute angle parameter.
   *
   * @param modelOptions options bitmask, see {@link #OPTION_REFINE} and {@link #OPTION_COLOR_DISPLAY}
   * @param minAngle min acute angle
   *
   * @return true if successful, false if there are fewer than three edges or triangulation failed
   *
   * @see #setMaxArea(double)
   * @see #addEdge(int, int, int)
   * @see #addEdges(int[]) 
   * @see #addEdges(java.util.List) 
   * @see #newVertex(double, double) 
   */
  public boolean triangulateEvenOdd(int modelOptions, double minAngle) {
    // Fewer than three edges cannot close a ring.
    if (d_edges.size() < 3) {
      return false;
    }
    // odd fill levels are outside
    return triangulate(modelOptions, minAngle, (color, centroid) -> color % 2 != 0);
  }
  
  /**
   * Triangulates the whole convex hull of the vertices.
   *
   * @param options options bitmask, see {@link #OPTION_REFINE} and {@link #OPTION_COLOR_DISPLAY}
   *
   * @return true if successful
   *
   * @see #addEdge(int, int)
   * @see #setDefaultEdgeId(int) 
   * @see #getDefaultEdgeId() 
   * @see #newVertex(double, double) 
   */
  public boolean triangulateConvexHull(int options) {
    // Uses the current minAngle field, which setMinAngle or the last triangulate may have changed,
    // rather than DEF_MIN_ANGLE.
    return triangulateConvexHull(options, minAngle);
  }
  
  /**
   * Version of triangulateConvexHull with minimum acute angle parameter.
   *
   * @param options options bitmask, see {@link #OPTION_REFINE} and {@link #OPTION_COLOR_DISPLAY}
   * @param minAngle minimum angle constraint for triangles (only applied with refinement)
   *
   * @return true if successful
   *
   * @see #addEdge(int, int)
   * @see #setDefaultEdgeId(int) 
   * @see #getDefaultEdgeId() 
   * @see #newVertex(double, double) 
   * @see #setMinAngle(double) 
   */
  public boolean triangulateConvexHull(int options, double minAngle) {
    // keep every triangle inside the convex hull
    return triangulate(options, minAngle, (color, centroid) -> false);
  }

  /**
   * Version of triangulate with minimum acute angle parameter.
   *
   * @param options options bitmask, see {@link #OPTION_REFINE} and {@link #OPTION_COLOR_DISPLAY}
   * @param minAngle minimum angle constraint for triangles (only applied with refinement)
   * @param colorFilter colors triangle from the intitial constrained triangulation
   *
   * @return true if successful
   *
   * @see #addEdge(int, int)
   * @see #setDefaultEdgeId(int) 
   * @see #getDefaultEdgeId() 
   * @see #newVertex(double, double) 
   * @see #setMinAngle(double) 
   */
  public boolean triangulate(int options, double minAngle, TriangulateFilter colorFilter) {
    // Fewer than three points cannot form a triangle.
    if (d_verts.size() < 3) {
      return false;
    }
    this.minAngle = minAngle;
    this.cosmin = Math.cos(minAngle * Math.PI / 180);  // cosine of min angle
    this.cos2min = cosmin * cosmin;      // for test without sqrt

    // A fixed seed makes the sampled walk starts, and so the resulting mesh, the same on every
    // run.
    d_random = new Random(0);
    // init appends the three supertriangle vertices to d_verts, so they are the last three when
    // insertion starts.
    init();
    Handle prevPointTri = new Handle(d_tris.get(0), 0);
    
    Iterator<Vertex> pit = d_verts.iterator();

    while (pit.hasNext()) {
      Vertex pv = pit.next();
      // Input vertices have ids 1 to n-3 and the supertriangle has ids n-2 to n, so the loop stops
      // at the first supertriangle vertex.
      if (pv.id == d_verts.size() - 2) // skip supertriangle vertices
      {
        break;
      }

      // Only a failed flip (ERROR) aborts. A duplicate point returns ONVERTEX and is only logged; it
      // stays in d_verts without being part of the mesh.
      if ((insertVertex(pv, null) == ERROR)) {
        return false;
      }
    }

    Deque<Edge> splitQ = new ArrayDeque<>();
    Deque<Edge> constraintsQ = new ArrayDeque<>();
    // impose constraint
    for (Edge seg : d_edges) {
      // Edge vertex ids are one-based, hence the -1.
      Point2d ps1 = d_verts.get(seg.v1 - 1).pt;
      Point2d ps2 = d_verts.get(seg.v2 - 1).pt;

      // findTriangle reports ps1 as ONVERTEX, with prevPointTri's A at ps1. findEdgeStart then
      // turns around ps1 until ps2 lies between edges a-b and a-c.
      findTriangle(ps1, null, prevPointTri);
      Handle iter = new Handle(prevPointTri);

      int res = findEdgeStart(iter, ps2, prevPointTri);

      // the constraint is already an edge of the triangulation
      if (res == ONEDGE) {
        // ONEDGE means ps2 is collinear with a-b or a-c. Only an exact endpoint match marks an
        // existing edge; any other collinear case is an error.
        if (prevPointTri.getB().pt.equals(ps2)) {
          // set constrainedEdge on the polygon
          markEdge(prevPointTri, seg.id);
        } else if (prevPointTri.getC().pt.equals(ps2)) {
          // set constrainedEdge on the polygon
          markEdge(prevPointTri.getHandleC(), seg.id);
        } else {
          LOGGER.log(Level.WARNING, "Triangulation error imposing constraints");
          return false;
        }
        continue;
      }

      // Crossed edges are kept by vertex ids rather than handles because every flip rearranges the
      // triangles those handles point into.
      splitQ.clear();
      constraintsQ.clear();
      // set up to start at vertical edge
      splitQ.offer(new Edge(prevPointTri.getB().id, prevPointTri.getC().id, -1));

      // walk along the constraint and collect the crossed edges
      Handle w = prevPointTri.getNeighborB();

      // Walks along ps1 to ps2. The sign of orient2d at each new corner tells whether the segment
      // leaves through the upper or the lower edge. The walk ends at the first corner exactly on
      // the line, which the assertion requires to be ps2, so no input vertex may lie inside a
      // constrained edge.
      double a = GeomTests.orient2d(ps1, ps2, w.getC().pt);
      while (a > 0. || a < 0.) {
        if (a > 0.) {
          // check for split on upper edge
          splitQ.offer(new Edge(w.getB().id, w.getC().id, -1));

          w = w.getNeighborB();
        } else {
          // check for split on lower edge
          splitQ.offer(new Edge(w.getA().id, w.getC().id, -1));

          w = w.getNeighborC();
        }
        a = GeomTests.orient2d(ps1, ps2, w.getC().pt);
      }
      assert w.getC().pt.equals(ps2);

      while (!splitQ.isEmpty()) {
        Edge e2 = splitQ.remove();
        int ex = e2.v1, ey = e2.v2;

        Handle s = findEdge(ex, ey);

        // Only an edge whose quadrilateral is strictly convex can be flipped. Others are requeued
        // and retried after neighboring flips change their shape.
        if (isConvex(s)) {
          // swap these points
          // if intersection, then split, else check for correct orientation
          boolean swap = swap(s);
          if (!swap) {
            return false;
          }

          // now check to see which direction to check next
          int av = s.getB().id, bv = s.getC().id;

          // The new diagonal is tested against the constraint only when it shares no endpoint with
          // it. If it still crosses, it goes back on splitQ.
          if (av != seg.v1 && av != seg.v2 && bv != seg.v1 && bv != seg.v2) {
            double orientCCW = GeomTests.orient2d(ps1, ps2, s.getB().pt);
            double orientCW = GeomTests.orient2d(ps1, ps2, s.getC().pt);

            if ((orientCCW < 0 && orientCW > 0) // different orientation
                    || (orientCCW > 0 && orientCW < 0)) {
              double d1 = GeomTests.orient2d(s.getB().pt, s.getC().pt, ps1);
              double d2 = GeomTests.orient2d(s.getB().pt, s.getC().pt, ps2);

              if ((d1 < 0 && d2 > 0) // different orientation
                      || (d1 > 0 && d2 < 0)) {
                // still crosses the constraint
                splitQ.offer(new Edge(av, bv, -1));
                continue;
              }

            }
          }

          // A new diagonal that is not the constraint itself is kept for the Delaunay pass below.
          if ((av != seg.v1 && av != seg.v2) || (bv != seg.v1 && bv != seg.v2)) {
            constraintsQ.offer(new Edge(av, bv, -1));
            continue;
          }

          // the new edge is the constraint itself
          markEdge(s.getHandleB(), seg.id);
        } else {
          // check this edge again later
          splitQ.offer(e2);
        }
      }

      // restore the Delaunay property of the new edges
      boolean split;
      // Flips every kept edge that fails the incircle test, tracking it by its new endpoints, and
      // repeats until a full pass flips nothing. findEdge returns null when an earlier flip
      // removed the edge.
      do {
        split = false;
        for (Edge sd : constraintsQ) {
          Handle s = findEdge(sd.v1, sd.v2);
          if (s == null || !(GeomTests.inCircle(s.getA().pt, s.getB().pt, s.getC().pt,
                  s.getNeighborA().getC().pt) > 0)) {
            continue;
          }

          if (!isConvex(s)) {
            return false;
          }

          boolean swap = swap(s);
          if (!swap) {
            return false;
          }

          sd.v1 = s.getB().id;
          sd.v2 = s.getC().id;
          split = true;
        }
      } while (split);
    }

    // check all triangles for coloring
    int maxCol = classify(colorFilter);
    assert (maxCol > 0);

    // Refinement comes after classification because checkQuality and the encroachment tests skip
    // triangles colored 0. markBoundary runs last so that edges created by refinement are marked
    // too.
    if ((options & OPTION_REFINE) == OPTION_REFINE) {
      refine();
    }

    if ((options & OPTION_COLOR_DISPLAY) == OPTION_COLOR_DISPLAY) {
      colorTriangles();
    }
    
    markBoundary();
    
    return true;
  }
  
  /**
   * Gives EDGEID_BOUNDARY to unconstrained edges between inside and outside triangles. Constrained
   * edges there keep their own ids.
   */
  private void markBoundary() {
    for (Triangle tri : d_tris) {
      for (int i = 0; i < 3; i++) {
        Handle h = new Handle(tri, i);
        if (isBoundary(h) && !h.isConstrained()) {
          markEdge(h, EDGEID_BOUNDARY);
        }
      }
    }
  }

  /**
   * Undo record for the latest insertVertex.
   */
  Deque<Handle> d_undoStack = new ArrayDeque<>();

  int d_undoType = 0;
  Handle d_undoVertexTri1,
          d_undoVertexTri2;

  private static final int SUCCESS = 0;
  private static final int ENCROACHING = 1;
  private static final int ERROR = -1;

  private int insertVertex(Vertex v, Handle start) {
    return insertVertex(v, start, false);
  }


  /**
   * Inserts vnew by splitting the triangle or edge that holds it, then flips around the new vertex
   * to restore the Delaunay property. With checkQ (refinement only), it refuses points in outside
   * triangles or on constrained edges and checks quality and encroachment of every resulting
   * triangle. Returns SUCCESS, ENCROACHING, OUTSIDE, ONVERTEX, or -1 when a flip fails. These
   * share one int range with the findTriangle codes (ENCROACHING and INTRIANGLE are both 1), so
   * compare the result only with codes this method returns.
   */
  private int insertVertex(Vertex vnew, Handle start, boolean checkQ) {
    Handle h = new Handle();
    Handle firstCavityTri = h;

    Point2d newVert = vnew.pt;

    // find the triangle containing the point
    // result is INTRIANGLE, ONEDGE, ONVERTEX or OUTSIDE
    int addstatus = findTriangle(newVert, start, h);
    
    Handle triA[] = new Handle[2];
    if (addstatus == INTRIANGLE) {
      // we are in a triangle, so just split this triangle
      if (checkQ && h.tri.color == 0) {
        return( OUTSIDE );
      }
      firstCavityTri = h;
      split(firstCavityTri, vnew, triA);
    } else if (addstatus == ONEDGE) {
      // on an edge, so split this edge
      if (checkQ && h.isConstrained()) {
        return( OUTSIDE );
      }
      firstCavityTri = h;

      splitEdge(firstCavityTri, vnew, triA);
      firstCavityTri = firstCavityTri.getHandleC();
    } else if (addstatus == OUTSIDE) {
      return( OUTSIDE );
    } else if (addstatus == ONVERTEX) {
      LOGGER.log(Level.WARNING, "***ERROR - hit vertex during insert");

      return ONVERTEX;
    }

    // The undo record covers only this insertion: the split kind and the two triangles it created.
    // undoVertex needs both to collapse the cavity.
    d_undoType = addstatus;
    d_undoVertexTri1 = triA[ 0];
    d_undoVertexTri2 = triA[ 1];
    d_undoStack.clear();

    // remove any edges from the cavity 
    Handle h2 = firstCavityTri;

    Vertex v1 = h2.getA();
    boolean encroaching = false;

    // Ring walk around the new vertex; it ends once the walk's A vertex is back at v1.
    while (true) {// check delaunay
      Vertex v = h2.getNeighborA().getC();  // check delaunay... if true, then must delete

      Point2d p0, p1, p2;
      p0 = h2.getA().pt;
      p1 = h2.getB().pt;
      p2 = h2.getC().pt;

      if (!h2.isConstrained() && GeomTests.inCircle(p0, p1, p2, v.pt) > 0) {
        // swap2 rather than swap, because unswap can reverse it during undo.
        boolean swap = swap2(h2);
        if (!swap) {
          return ERROR;
        }

        // record undo stack 
        d_undoStack.push(h2);

        // After the flip this handle faces a new outer edge, which must be tested before moving
        // on.
        h2 = h2.getHandleC();
        continue;
      }

      if (checkQ) {
        checkQuality(badTriQ, h2);
        // All three sides are checked because a flip can change any side of the triangle.
        if ((checkEncroach(badEdgeQ, h2) || checkEncroach(badEdgeQ, h2.getHandleB()) || checkEncroach(badEdgeQ, h2.getHandleC()))) {
          encroaching = true;
        }
      }
      h2 = h2.getNeighborB().getHandleB();

      if (h2.getA() == v1) {
        break;
      }
    }

    if (encroaching) {
      return ENCROACHING;
    }
    return SUCCESS;
  }

  /**
   * Rolls back the last insertVertex. Flips are reversed newest first, which brings the cavity
   * back to the two triangles made by the split. Then those triangles and the vertex are deleted.
   * Valid only right after insertVertex, before any other triangle or vertex is created, because
   * deleteTriangle and deleteVertex remove only the newest element.
   */
  private boolean undoVertex() {
    // pop all records off the undo stack   
    while (!d_undoStack.isEmpty()) {
      unswap(d_undoStack.pop());
    }

    // now collapse the cavity
    Vertex v0 = d_undoVertexTri1.getC();

    // The inserted vertex is corner C of both new triangles, as split and splitEdge build them.
    if (d_undoType == INTRIANGLE) {

      unsplit(d_undoVertexTri1, d_undoVertexTri2);
      deleteVertex(v0);
    } else if (d_undoType == ONEDGE) {

      unsplitEdge(d_undoVertexTri1, d_undoVertexTri2);
      deleteVertex(v0);

    }

    return true;
  }

  /**
   * Reverses split. h1 and h2 are the two triangles split added, sharing the new vertex as C. The
   * original triangle gets its third corner back, along with the outer neighbors and edge ids of
   * the removed pair.
   */
  private void unsplit(Handle h1, Handle h2) {
    assert (h1.getC().id == h2.getC().id);

    Handle bh1 = h1.getNeighborA();
    Handle bh2 = h2.getNeighborA();

    Vertex v1 = h1.getB();

    Handle a1 = h1.getNeighborC().getHandleC();
    a1.setC(v1);

    bond(a1.getHandleB(), bh1);
    bond(a1.getHandleC(), bh2);

    assert (!a1.getHandleB().isConstrained());
    assert (!a1.getHandleC().isConstrained());

    a1.getHandleB().setEdgeId(bh1.getEdgeId());
    a1.getHandleC().setEdgeId(bh2.getEdgeId());

    // h2 was created after h1, so it is the newest triangle and must be deleted first to satisfy
    // the deleteTriangle assertion.
    deleteTriangle(h2.tri);
    deleteTriangle(h1.tri);
  }

  /**
   * Reverses splitEdge. The two original triangles get back the old endpoint of the split edge and
   * the outer sides of the two removed triangles.
   */
  private void unsplitEdge(Handle h1, Handle h2) {
    assert (h1.getC().id == h2.getC().id);

    Handle bh1 = h1.getNeighborA();
    Handle bh2 = h2.getNeighborA();

    Vertex v1 = h1.getA();

    Handle a1 = h1.getNeighborB().getHandleC();
    Handle b1 = h2.getNeighborC().getHandleB();
    a1.setB(v1);
    b1.setA(v1);

    bond(a1.getHandleB(), bh1);
    bond(b1.getHandleC(), bh2);

    a1.getHandleB().setEdgeId(bh1.getEdgeId());
    b1.getHandleC().setEdgeId(bh2.getEdgeId());

    // h2 is the newer triangle, so it goes first.
    deleteTriangle(h2.tri);
    deleteTriangle(h1.tri);
  }

  /**
   * Scans from the end because the element removed is normally the last one.
   */
  private static <T> void rremove(List<T> list, T element) {
    for (int i = list.size() - 1; i >= 0; --i) {
      if (list.get(i).equals(element)) {
        list.remove(i);
        break;
      }
    }
  }

  /**
   * Only the newest triangle may be removed. This keeps t.id - 1 equal to the triangle's index in
   * d_tris, which find, getOutput and the Voronoi code rely on.
   */
  private void deleteTriangle(Triangle t) {
    assert (t.id == d_tris.size());
    rremove(d_tris, t);

    t.id = -1;
    t.v[ 0] = t.v[ 1] = t.v[ 2] = null;
    t.tri[ 0] = t.tri[ 1] = t.tri[ 2] = null;
  }

  private void deleteVertex(Vertex v) {
    // Same rule as for triangles: v.id - 1 must stay the vertex's index in d_verts.
    assert (v.id == d_verts.size());
    rremove(d_verts, v);
  }
  // voronoi info
  private List<Point2d> d_voronoiVerts;
  private Map<Pair<Integer, Integer>, Integer> d_voronoiMidPts;
  private List<List<Integer>> d_polys;
  private List<List<Integer>> d_adjPolys;

  // map from delaunay vertices to voronoi polygons (-1 for supertriangle vertices)
  private int[] d_polymap;

  private int addVoronoiVertex(Point2d cc) {
    // add voronoi vertex voronoiVerts

    d_voronoiVerts.add(cc);
    // Returns a one-based index: the new position plus one.
    return d_voronoiVerts.size();
  }

  private int getVoronoiMidVertex(int v1id, int v2id) {
    // search voronoiMidPts

    assert v1id != v2id;
    Pair<Integer, Integer> pair;
    // Ordering the pair smaller id first lets both directions of an edge share one midpoint entry.
    if (v1id < v2id) {
      pair = new Pair(v1id, v2id);
    } else {
      pair = new Pair(v2id, v1id);
    }

    if (d_voronoiMidPts.containsKey(pair)) {
      return d_voronoiMidPts.get(pair);
    }

    Point2d p1 = d_verts.get(v1id - 1).pt;
    Point2d p2 = d_verts.get(v2id - 1).pt;

    double x = (p1.x + p2.x) / 2;
    double y = (p1.y + p2.y) / 2;

    int midId = addVoronoiVertex(new Point2d(x, y));
    d_voronoiMidPts.put(pair, midId);
    return midId;
  }

  private List<Integer> newPolygon() {
    List<Integer> poly = new ArrayList<>();
    d_polys.add(poly);
    return poly;
  }

  private List<Integer> newPolygonAdj() {
    List<Integer> poly = new ArrayList<>();
    d_adjPolys.add(poly);
    return poly;
  }

  /**
   * Builds Voronoi cells clipped to the inside triangles. Voronoi vertex i is the circumcenter of
   * the triangle with id i+1, so triangle ids index it directly. Later entries are boundary
   * midpoints and vertex positions.
   */
  private void updateVoronoiData() {
    d_polys = new ArrayList<>();
    d_adjPolys = new ArrayList<>();
    d_voronoiVerts = new ArrayList<>();
    d_voronoiMidPts = new HashMap<>();

    d_polymap = new int[d_verts.size()];

    // compute the voronoi vertices for all the triangles
    // use id-1 (zero-based) for easy array access
    int tid = 0;
    for (Triangle t : d_tris) {
      ++tid;
      assert (tid == t.id);

      Handle h = new Handle(t, 0);
      Point2d cc = circumcenter(h);

      addVoronoiVertex(cc);
    }

    // for each vertex (convex region), walk the triangles and add
    //  triangle centers as well as edge midpoints when necessary
    double superTriArea = GeomTests.orient2d(d_infV1.pt, d_infV2.pt, d_infV3.pt);
    // collinearity tolerance relative to the supertriangle size
    double thresh = superTriArea * 1e-20;

    // compute maping for vertices
    int polyid = 0;
    // Vertices get consecutive cell numbers, and supertriangle vertices get -1.
    for (Vertex v : d_verts) {
      // exclude supertriangle
      if (v.id == d_infV1.id || v.id == d_infV2.id || v.id == d_infV3.id) {
        d_polymap[ v.id - 1] = -1;
        continue;
      }

      d_polymap[ v.id - 1] = polyid++;
    }

    for (Vertex v : d_verts) {
      // exclude supertriangle
      if (v.id == d_infV1.id || v.id == d_infV2.id || v.id == d_infV3.id) {
        continue;
      }

      Handle h0 = new Handle(d_tris.get(0), 0);
      // A vertex not found exactly gets no polygon.
      if (findTriangle(v.pt, null, h0) != ONVERTEX) {
        LOGGER.log(Level.WARNING, "not ONVERTEX in updateVoronoiData");
        continue;
      }

      // start at h0 with h0.getA() == v
      List<Integer> poly = newPolygon();
      List<Integer> adj = newPolygonAdj();

      int vid = v.id;
      int didstart = h0.tri.id;

      // midpoint where the walk leaves the mesh
      Point2d prevMidPt = null;
      // midpoint where the walk enters the mesh
      Point2d firstMidPt = null;

      // Turns around v through the triangles that share it. Inside triangles add their
      // circumcenter. Where the ring leaves or enters the inside region, the midpoint of that edge
      // is added, and v itself closes the corner unless it is collinear with the adjacent
      // midpoints.
      do {
        Handle h1 = h0.getNeighborA().getHandleB(),
                h2 = h0.getNeighborC();

        if (h1.tri.color != 0 && (h0.tri.color == 0)) {
          // add midpoint between a-b
          int gvid = getVoronoiMidVertex(vid, h0.getB().id);
          prevMidPt = d_voronoiVerts.get(gvid - 1);
          // Adjacency -1 means this cell side lies on the mesh boundary.
          addPolyPoint(poly, gvid - 1, adj, -1);

          if ((h0.tri.color == 0) && h2.tri.color != 0) {
            // outside triangle
            // add b-c midpoint and vertex
            int gvid2 = getVoronoiMidVertex(vid, h2.getB().id);

            Point2d p1 = d_voronoiVerts.get(gvid2 - 1);
            // check for collinearity and don't add point if true
            double x = GeomTests.orient2d(prevMidPt, p1, v.pt);
            // thresh is 1e-20 times twice the supertriangle area; for inputs in a unit square,
            // that is about 1.0e-16.
            if (Math.abs(x) > thresh) {
              // add vid (v.pt) to polygon if they are not collinear
              addPolyPoint(poly, addVoronoiVertex(v.pt) - 1, adj, -1);
            }

            // add b-c midpoint
            addPolyPoint(poly, gvid2 - 1, adj, h2.getB().id - 1);
          } else if (firstMidPt != null) {
            // remove the first point if collinear with the two midpoints
            Point2d p2 = d_voronoiVerts.get(poly.get(0));
            double x = GeomTests.orient2d(prevMidPt, firstMidPt, p2);
            if (Math.abs(x) <= thresh) {
              poly.remove(0);
              adj.remove(0);
            }
          }
        } else if ((h0.tri.color == 0) && h2.tri.color != 0) {
  
          if (prevMidPt != null) {
            Point2d p2 = prevMidPt;
            int gvid2 = getVoronoiMidVertex(vid, h2.getB().id);

            // outside triangle
            Point2d p1 = d_voronoiVerts.get(gvid2 - 1);
            firstMidPt = p1;
            // check for collinearity and don't add point if true
            double x = GeomTests.orient2d(p2, p1, v.pt);
            if (Math.abs(x) > thresh) {
              // add vid (v.pt) to polygon if they are not collinear
              addPolyPoint(poly, addVoronoiVertex(v.pt) - 1, adj, -1);
            }

            // add b-c midpoint
            addPolyPoint(poly, gvid2 - 1, adj, h2.getB().id - 1);
          } else {

            // add vid (v.pt)
            addPolyPoint(poly, addVoronoiVertex(v.pt) - 1, adj, -1);
            int gvid2 = getVoronoiMidVertex(vid, h2.getB().id);

            // add b-c midpoint
            addPolyPoint(poly, gvid2 - 1, adj, h2.getB().id - 1);
            firstMidPt = d_voronoiVerts.get(gvid2 - 1);
          }
        } else if ((h1.tri.color != 0 || h0.tri.color != 0 || h2.tri.color != 0)
                && (h1.tri.color == 0 || h0.tri.color != 0 || h2.tri.color == 0)) {

          // not on boundary, add triangle id
          addPolyPoint(poly, h0.tri.id - 1, adj, h0.getC().id - 1);
        }

        h0 = h2;
      } while (h0.tri.id != didstart);
      
      checkPoly(poly, adj);
    }
  }

  // only add new points to the poly
  private boolean addPolyPoint(List<Integer> poly, int pId, List<Integer> adj, int id) {
    // Skips a point with the same coordinates as the previous one, but keeps the newer neighbor
    // for that side. id is a zero-based vertex index that d_polymap turns into a cell index, or -1
    // for no neighbor.
    int newid = id == -1 ? -1 : d_polymap[ id];

    int n = poly.size();
    if (n > 0 && d_voronoiVerts.get(poly.get(n - 1)).equals(d_voronoiVerts.get(pId))) {
      adj.set(adj.size() - 1, newid);
      return false;
    }

    poly.add(pId);
    adj.add(newid);
    
    return true;
  }
  
  private void checkPoly(List<Integer> poly, List<Integer> adj) {
    if (poly.isEmpty()) {
      return;
    }
    // Drops a closing point that repeats the first, keeping poly and adj the same length.
    if (d_voronoiVerts.get(poly.get(0)).equals(d_voronoiVerts.get(poly.get(poly.size()-1)))) {
      poly.remove(poly.size()-1);
      adj.remove(adj.size()-1);
    }
    
    assert(poly.size() == adj.size());
  }
  

  public VoronoiInfo getVoronoiOutput() {
    // Recomputes from the current mesh on every call. Only points used by some cell are kept,
    // renumbered zero-based in their original order. adjPolys already hold cell indices and are
    // copied unchanged.
    updateVoronoiData();

    VoronoiInfo vinfo = new VoronoiInfo();

    // go through all the polygons and mark the vertices used
    Point2d[] verts = new Point2d[ d_voronoiVerts.size()];
    for (int i = 0; i < d_polys.size(); ++i) {
      List<Integer> poly = d_polys.get(i);
      for (int j = 0; j < poly.size(); ++j) {
        int vid = poly.get(j);
        verts[ vid] = d_voronoiVerts.get(vid);
      }
    }

    // pack new vertices
    int nverts = 0;
    for (Point2d vert : verts) {
      if (vert != null) {
        ++nverts;
      }
    }

    int gvid = 0;
    vinfo.points = new Point2d[ nverts];
    int[] ids = new int[ verts.length];
    for (int i = 0; i < verts.length; ++i) {
      Point2d vert = verts[i];
      if (vert != null) {
        int nid = gvid++;
        ids[ i] = nid;
        vinfo.points[ nid] = vert;
      }
    }

    vinfo.polys = new int[ d_polys.size()][];
    for (int i = 0; i < d_polys.size(); ++i) {
      List<Integer> poly = d_polys.get(i);

      vinfo.polys[ i] = new int[ poly.size()];
      for (int j = 0; j < poly.size(); ++j) {
        int vid = poly.get(j);
        vinfo.polys[ i][ j] = ids[vid];
      }
    }

    // copy adjacency
    vinfo.adjPolys = new int[ d_adjPolys.size()][];
    for (int i = 0; i < d_adjPolys.size(); ++i) {
      List<Integer> poly = d_adjPolys.get(i);

      vinfo.adjPolys[ i] = new int[ poly.size()];
      for (int j = 0; j < poly.size(); ++j) {
        int vid = poly.get(j);
        vinfo.adjPolys[ i][ j] = vid;
      }
    }

    return vinfo;

  }

  public void writeVoronoi() {
    try {
      // Writes voronoi.data relative to the working directory: the point count, one "x y" line per
      // point, the cell count, then each cell's size and point indices. I/O errors are only
      // logged.
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("voronoi.data")));

      VoronoiInfo vinfo = getVoronoiOutput();

      out.println(vinfo.points.length);
      for (int i = 0; i < vinfo.points.length; ++i) {
        Point2d vp = vinfo.points[ i];
        out.println(vp.x + " " + vp.y);
      }

      out.println(vinfo.polys.length);
      for (int i = 0; i < vinfo.polys.length; ++i) {
        int[] poly = vinfo.polys[ i];
        out.print(poly.length);

        for (int j = 0; j < poly.length; ++j) {

          out.print(" " + poly[ j]);
        }
        out.println();
      }
      out.close();
    } catch (IOException ex) {
      LOGGER.log(Level.SEVERE, ex.toString(), ex);
    }
  }

  public void writeVoronoiOld() {
    try {
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("voronoi.data")));

      d_polys = new ArrayList<>();
      d_voronoiVerts = new ArrayList<>();
      d_voronoiMidPts = new HashMap<>();

      // compute the voronoi vertices for all the triangles
      // use id-1 (zero-based) for easy array access
      int tid = 0;

      for (Triangle t : d_tris) {
        ++tid;
        assert (tid == t.id);

        Handle h = new Handle(t, 0);
        Point2d cc = circumcenter(h);

        addVoronoiVertex(cc);
      }

      // for each vertex (convex region), walk the triangles and add
      //  triangle centers as well as edge midpoints when necessary
      for (Vertex v : d_verts) {
        if (v.id == d_infV1.id || v.id == d_infV2.id || v.id == d_infV3.id) {
          continue;
        }

        LOGGER.log(Level.FINER, "around v " + v.id);

        Handle h0 = new Handle(d_tris.get(0), 0);
        int rval = findTriangle(v.pt, null, h0);
        assert (rval == ONVERTEX);

        // start at h0 with h0.getA() == v
        List<Integer> poly = newPolygon();

        int vid = v.id;
        int didstart = h0.tri.id;

        do {
          Handle h1 = h0.getNeighborA().getHandleB(),
                  h2 = h0.getNeighborC();
          LOGGER.log(Level.FINER, h1.tri.color + " " + h0.tri.color + " " + h2.tri.color);

          if (h1.tri.color != 0 && (h0.tri.color == 0)) {
            // add midpoint between a-b
            LOGGER.log(Level.FINER, "leaving mesh, use midpoint " + v.id);

            int gvid = getVoronoiMidVertex(vid, h0.getB().id);
            LOGGER.log(Level.FINER, "  mid: " + gvid);
            poly.add(gvid - 1);
          } else if ((h0.tri.color == 0) && h2.tri.color != 0) {

            LOGGER.log(Level.FINER, "entering mesh, use midpoint " + v.id);

            // add vid (v.pt)
            poly.add(addVoronoiVertex(v.pt) - 1);

            int gvid = getVoronoiMidVertex(vid, h2.getB().id);
            poly.add(gvid - 1);


            LOGGER.log(Level.FINER, "  mid: " + gvid);
          } else if (h1.tri.color == 0 && h0.tri.color == 0 && h2.tri.color == 0) {
            LOGGER.log(Level.FINER, "corner??? " + v.id);

          } else if (h1.tri.color != 0 && h0.tri.color == 0 && h2.tri.color != 0) {
            LOGGER.log(Level.FINER, "corner 2 ??? " + v.id);

          } else {
            poly.add(h0.tri.id - 1);
          }

          h0 = h2;
        } while (h0.tri.id != didstart);
      }

      out.println(d_voronoiVerts.size());
      for (int i = 0; i < d_voronoiVerts.size(); ++i) {
        Point2d vp = d_voronoiVerts.get(i);
        out.println(vp.x + " " + vp.y);
      }

      out.println(d_verts.size() - 3);
      for (int i = 0; i < d_polys.size(); ++i) {
        List<Integer> poly = d_polys.get(i);
        out.print(poly.size());

        for (int j = 0; j < poly.size(); ++j) {

          out.print(" " + poly.get(j));
        }
        out.println();
      }
      out.close();
    } catch (IOException ex) {
      LOGGER.log(Level.SEVERE, ex.toString(), ex);
    }

  }

  /**
   * True when h and its neighbor across a-b form a strictly convex quadrilateral, so flipping a-b
   * gives two properly oriented triangles. Collinear corners give false.
   */
  boolean isConvex(Handle h) {
    // check to see if this is a convex quadrilateral
    Point2d ap, bp, cp, dp;
    ap = h.getA().pt;
    bp = h.getB().pt;
    cp = h.getC().pt;
    dp = h.getNeighborA().getC().pt;

    double abc = GeomTests.orient2d(cp, dp, bp);
    double abd = GeomTests.orient2d(dp, cp, ap);
    return abc > .0 && abd > .0;
  }

  /**
   * mark both the half edges as edgeId
   */
  public static void markEdge(Handle h, int edgeId) {
    // Both half-edges are set so the two triangles agree on the edge id.
    h.setEdgeId(edgeId);

    Handle opp = h.getNeighborA();
    opp.setEdgeId(edgeId);
  }

  /**
   * Returns the handle around vertex ex whose edge a-b ends at ey, or null after a full turn
   * without a match. It uses a random start, so d_random must already be set by triangulate.
   */
  Handle findEdge(int ex, int ey) {
    Handle findIter = new Handle(d_tris.get(0), 0);
    int result = findTriangle(d_verts.get(ex - 1).pt, null, findIter);
    assert (result == ONVERTEX);

    Handle s = findIter;
    int vCCW = s.getB().id;
    do {
      if (s.getB().id == ey) {
        return s;
      }
      s = s.getNeighborC();
    } while (s.getB().id != vCCW);

    return null;
  }

  /**
   * findIter must have A at the constraint start. Rotates it until endPt lies in the wedge between
   * edges a-b and a-c, and copies the result into triHandle. Returns ONEDGE when endPt is
   * collinear with a-b or a-c, otherwise INTRIANGLE.
   */
  int findEdgeStart(Handle findIter, Point2d endPt, Handle triHandle) {
    boolean constrainedStart = false;


    // check triangle below edge (orient2d is twice the signed area)
    double area = GeomTests.orient2d(findIter.getA().pt, endPt, findIter.getC().pt);
    constrainedStart = area < 0;


    // This loop turns one way while c lies right of the line from a to endPt. The loop below turns
    // the other way while b lies left of it.
    while (constrainedStart) {
      findIter = findIter.getNeighborC();
      area = GeomTests.orient2d(findIter.getA().pt, endPt, findIter.getC().pt);
      constrainedStart = area < 0;
    }

    area = GeomTests.orient2d(findIter.getA().pt, endPt, findIter.getB().pt);

    boolean wantConstrained = area > 0.0;

    // rotate until the end point lies between edges a-b and a-c
    while (wantConstrained) {
      findIter = findIter.getNeighborA().getHandleB();

      double v2 = GeomTests.orient2d(findIter.getA().pt, endPt, findIter.getB().pt);

      area = v2;
      wantConstrained = area > 0;
    }

    triHandle.tri = findIter.tri;
    triHandle.orient = findIter.orient;

    if (GeomTests.orient2d(findIter.getA().pt, endPt, findIter.getC().pt) == 0.0
            || area == 0) {
      return ONEDGE;
    }

    return INTRIANGLE;
  }

  /**
   * Flips edge a-b of h to the diagonal between the two opposite corners and refuses constrained
   * edges. The edge ids of the four outer sides move with their sides. If either triangle is
   * outside, both become outside, so a flip never extends an inside triangle over the outside.
   */
  public static boolean swap(Handle h) {
    if (h.isConstrained()) {
      LOGGER.log(Level.WARNING, "error -- trying to swap constrained edge");
      return false;
    }

    // get opposite triangles and their corners
    Vertex a = h.getC();    // get a,b oriented for h (counterclockwise)
    Handle h2;
    Vertex b = (h2 = h.getNeighborA()).getC();

    // an outside triangle makes both outside
    if (h.tri.color == 0 || h2.tri.color == 0) {
      h.tri.color = 0;
      h2.tri.color = 0;
    }

    h.setB(b);  // triangle defined a, b, new pt
    h2.setB(a);   // reflect this triangle

    // update the neighbors
    bond(h2.getNeighborB(), h);
    bond(h.getNeighborB(), h2);
    bond(h.getHandleB(), h2.getHandleB());

    markEdge(h, h2.getHandleB().getEdgeId());
    h2.getHandleB().setUnconstrained();

    markEdge(h2, h.getHandleB().getEdgeId());
    h.getHandleB().setUnconstrained();

    return true;
  }

  /**
   * Same flip as swap, but it rewrites the corners of both triangles in a fixed layout that unswap
   * can reverse. All edge ids are cleared and then restored from the four outer neighbors, so the
   * new diagonal is always unconstrained.
   */
  public static boolean swap2(Handle h) {
    if (h.isConstrained()) {
      LOGGER.log(Level.WARNING, "error -- trying to swap constrained edge");
      return false;
    }

    // get opposite triangles and their corners
    Vertex a = h.getA();    // get a,b oriented for h (counterclockwise)
    Vertex b = h.getB();
    Vertex c = h.getC();
    Handle h2;
    Vertex opposite = (h2 = h.getNeighborA()).getC();

    // an outside triangle makes both outside
    if (h.tri.color == 0 || h2.tri.color == 0) {
      h.tri.color = 0;
      h2.tri.color = 0;
    }

    h.setA(opposite);
    h.setB(c);
    h.setC(a);

    h2.setA(c);
    h2.setB(opposite);
    h2.setC(b);

    // update the neighbors
    // ordering is the same, so only need to update across parallel edges

    // P0 B P1
    // P2 A P3
    Handle P0 = h.getNeighborB(), P1 = h.getNeighborC(),
            P2 = h2.getNeighborB(), P3 = h2.getNeighborC();

    bond(h.getHandleB(), P1);
    bond(h.getHandleC(), P2);
    bond(h2.getHandleB(), P3);
    bond(h2.getHandleC(), P0);

    Arrays.fill(h.tri.edgeIds, Mesh.EDGEID_UNCONSTRAINED);
    Arrays.fill(h2.tri.edgeIds, Mesh.EDGEID_UNCONSTRAINED);
    // restore the edge ids from the outer neighbors
    markEdge(P0, P0.getEdgeId());
    markEdge(P1, P1.getEdgeId());
    markEdge(P2, P2.getEdgeId());
    markEdge(P3, P3.getEdgeId());

    return true;
  }

  /**
   * Inverse of swap2 on the same handle; undo relies on it to rebuild the cavity exactly.
   */
  public static boolean unswap(Handle h) {
    if (h.isConstrained()) {
      LOGGER.log(Level.WARNING, "error -- trying to swap constrained edge");
      return false;
    }

    // get opposite triangles and their corners
    Vertex a = h.getA();    // get a,b oriented for h (counterclockwise)
    Vertex b = h.getB();
    Vertex c = h.getC();
    Handle h2;
    Vertex opposite = (h2 = h.getNeighborA()).getC();

    // an outside triangle makes both outside
    if (h.tri.color == 0 || h2.tri.color == 0) {
      h.tri.color = 0;
      h2.tri.color = 0;
    }

    // reverse of swap2
    h.setA(c);
    h.setB(opposite);
    h.setC(b);

    h2.setA(opposite);
    h2.setB(c);
    h2.setC(a);

    // update the neighbors
    // ordering is the same, so only need to update across parallel edges

    // P0 B P1
    // P2 A P3
    Handle P0 = h.getNeighborB(), P1 = h.getNeighborC(),
            P2 = h2.getNeighborB(), P3 = h2.getNeighborC();

    bond(h2.getHandleB(), P1);
    bond(h2.getHandleC(), P2);
    bond(h.getHandleB(), P3);
    bond(h.getHandleC(), P0);

    Arrays.fill(h.tri.edgeIds, Mesh.EDGEID_UNCONSTRAINED);
    Arrays.fill(h2.tri.edgeIds, Mesh.EDGEID_UNCONSTRAINED);
    // restore the edge ids from the outer neighbors
    markEdge(P0, P0.getEdgeId());
    markEdge(P1, P1.getEdgeId());
    markEdge(P2, P2.getEdgeId());
    markEdge(P3, P3.getEdgeId());

    return true;
  }

  /**
   * Labels each triangle with a fill level. Level 0 is the triangles on the supertriangle, level 1
   * those reachable from them without crossing a constraint, and each further constraint crossed
   * adds one. colorFilter can turn a level into 0, which drops the triangle from the output; the
   * even-odd filter drops odd levels. Returns the final tag, one lower when no level 1 fill
   * happened.
   */
  private int classify(TriangulateFilter colorFilter) {
    int tag;

    initAndMarkBoundary();

    Deque<Triangle> q1 = new ArrayDeque<>();
    Deque<Triangle> q2 = new ArrayDeque<>();
    Deque<Triangle> tri = q1;

    // fill the triangles reachable from the outside without crossing a constraint
    boolean fillFound = markLevel1Tris(colorFilter, tri);

    Deque<Triangle> next = q2;
    tag = 2;

    // now label all the unmarked triangles level by level
    while (!tri.isEmpty()) {
      // A triangle can be queued more than once; only unlabelled ones start a fill.
      Triangle t = tri.pop();

      if (t.color == -1) {
        markTriangle(t, (short) tag, next, colorFilter);

      }

      // update flags if tri queue is now empty
      if (tri.isEmpty()) {
        // A level is done when its queue empties. The queues swap and the level number rises.
        tag++;
        Deque<Triangle> tmp = tri;
        tri = next;
        next = tmp;
      }
    }

    if (!fillFound) {
      --tag;
    }

    return tag;
  }

  private void initAndMarkBoundary() {
    // mark triangles using supertriangle vertices as outside (0 tag)
    for (Triangle t : d_tris) {
      if ((t.v[ 0].id == d_infV1.id)
              || (t.v[ 0].id == d_infV2.id)
              || (t.v[ 0].id == d_infV3.id)
              || (t.v[ 1].id == d_infV1.id)
              || (t.v[ 1].id == d_infV2.id)
              || (t.v[ 1].id == d_infV3.id)
              || (t.v[ 2].id == d_infV1.id)
              || (t.v[ 2].id == d_infV2.id)
              || (t.v[ 2].id == d_infV3.id)) {
        // 0 marks outside; -1 marks unlabelled triangles for the fills below.
        t.color = 0;
      } else {
        t.color = -1;
      }
    }

  }

  /**
   * From every outside triangle, neighbors across constrained edges are queued for level 2, and
   * neighbors across unconstrained edges are flood-filled at level 1. Returns whether any level 1
   * fill happened.
   */
  private boolean markLevel1Tris(TriangulateFilter colorFilter, Deque<Triangle> tri) {
    boolean fillFound = false;

    for (Triangle t : d_tris) {
      if (t.color != 0) {
        continue;
      }

      // check for adjacent fill triangles
      for (int i = 0; i < 3; ++i) {
        if ((t.tri[ i].tri.color == -1)
                && t.isConstrained(i)) {
          tri.add(t.tri[ i].tri);

        } else if ((t.tri[ i].tri.color == -1)
                && !t.isConstrained(i)) {

          fillFound = true;

          markTriangle(t.tri[ i].tri, (short) 1, tri, colorFilter);
        }
      }
    }
    return fillFound;
  }
  

  static Point2d centroid(Point2d a, Point2d b, Point2d c) {
    double x = (a.x + b.x + c.x) / 3;
    double y = (a.y + b.y + c.y) / 3;
    
    return( new Point2d(x, y) );
  }

  /**
   * Flood-fills from t across unconstrained edges with one color. Unlabelled neighbors across
   * constrained edges go onto stack2 for the next level. The filter is applied once, to the seed
   * triangle's centroid, and its result holds for the whole region.
   */
  private void markTriangle(Triangle t, short color, Deque<Triangle> stack2, TriangulateFilter colorFilter) {
    assert (t.color == -1);
    if (colorFilter.filter(color, t.centroid())) {
      color = 0; 
    }
    
    Deque<Triangle> stack1 = new ArrayDeque<>();
    stack1.push(t);

    while (!stack1.isEmpty()) {
      t = stack1.pop();
      
      // color stack can push twice with conflicting colors
      if (t.color == color) {
        // A triangle can be pushed by two paths before it is colored, so colored ones are skipped.
        continue;
      }
      
      t.color = color;
      

      // iterate over edges, if not subdomain then add to stack, otherwise stack2
      for (int i = 0; i < 3; ++i) {
        boolean constrainedEdge = t.isConstrained(i);

        if (constrainedEdge
                && t.tri[ i].tri.color == -1) {
          // add to next q for flood fill
          stack2.push(t.tri[ i].tri);
        } else if (!constrainedEdge
                && t.tri[ i].tri.color == -1) {
          // no constrainedEdge on this edge
          // add to stack for setting color
          stack1.push(t.tri[ i].tri);
        }
      }
    }

  }

  /**
   * Greedy display coloring of color2, starting from the outside triangle. Each triangle takes the
   * smallest of 0 to 3 that its three neighbors do not use, and neighbors still at -1 are pushed.
   */
  public void colorTriangles() {
    Deque<Handle> stack = new ArrayDeque<>();
    stack.push(d_outside);
    
    while (!stack.isEmpty()) {
      Handle h = stack.pop();
      
      // get neighbor colors
      int colorA = h.getNeighborA().tri.color2;
      int colorB = h.getNeighborB().tri.color2;
      int colorC = h.getNeighborC().tri.color2;
      
      h.tri.color2 = chooseColor(colorA, colorB, colorC);

      if (colorA == -1) stack.push(h.getNeighborA());
      if (colorB == -1) stack.push(h.getNeighborB());
      if (colorC == -1) stack.push(h.getNeighborC());
    }
  }

  /**
   * Returns -1 when all four colors already appear among the neighbors.
   */
  private int chooseColor(int colorA, int colorB, int colorC) {
    boolean u0 = false, u1 = false, u2 = false, u3 = false;

    if (colorA == 0 || colorB == 0 || colorC == 0) {
      u0 = true;
    }
    if (colorA == 1 || colorB == 1 || colorC == 1) {
      u1 = true;
    }
    if (colorA == 2 || colorB == 2 || colorC == 2) {
      u2 = true;
    }
    if (colorA == 3 || colorB == 3 || colorC == 3) {
      u3= true;
    }
    if (!u0) return 0;
    if (!u1) return 1;
    if (!u2) return 2;
    if (!u3) return 3;

    return -1;
  }
  // initialization of TIN / supertriangle
  //  1. find bounding rectangle, diff = max(width, height)
  //  2. assign vertices as v1 = minx-50*diff, miny-40*diff,
  //  3.                     v2 = maxx+50*diff, miny-40*diff,
  //  4.                     v3 = minx+0.5*diff, maxy+60*diff
  //  5. bond the supertriangle to the outside triangle

  public void init() {
    // Clears the cached output list so it is rebuilt from the new mesh.
    d_resultTris = null;
    d_tris.clear();

    double minx = Double.MAX_VALUE, maxx = -Double.MAX_VALUE,
            miny = Double.MAX_VALUE, maxy = -Double.MAX_VALUE;
    for (Vertex v : d_verts) {
      minx = Math.min(minx, v.pt.x);
      maxx = Math.max(maxx, v.pt.x);
      miny = Math.min(miny, v.pt.y);
      maxy = Math.max(maxy, v.pt.y);
    }

    // Example: points in the unit square give diff 1 and corners (-50,-40), (51,-40), (0.5,61). If
    // all points coincide, diff is 0 and the corners collapse onto them.
    double diff = Math.max(maxx - minx, maxy - miny);

    // Created after every input point, so the supertriangle vertices have the three highest ids at
    // this moment.
    d_infV1 = newVertex(minx - 50 * diff, miny - 40 * diff);
    d_infV2 = newVertex(maxx + 50 * diff, miny - 40 * diff);
    d_infV3 = newVertex(minx + diff * .5, maxy + 60 * diff);

    // the outside triangle, reversed orientation
    Triangle f = new Triangle(d_infV1, d_infV3, d_infV2);

    // The outside triangle has reversed winding and is never added to d_tris, so it has no output
    // index and walks stop when they reach it. Its three sides are bonded to the supertriangle so
    // that every edge has a neighbor.
    d_outside = new Handle(f, 0);

    // the supertriangle
    Handle h = newTriangle(d_infV1, d_infV2, d_infV3);

    bond(h, d_outside.getHandleC());
    bond(h.getHandleB(), d_outside.getHandleB());
    bond(h.getHandleC(), d_outside);
  }

  /**
   * Links two half-edges that run in opposite directions along one edge; the assertions check that
   * h1's a-b is h2's b-a.
   */
  public static void bond(Handle h1, Handle h2) {
    assert (h1.getA() == h2.getB());
    assert (h2.getA() == h1.getB());

    h1.setNeighborA(h2);
    h2.setNeighborA(h1);
  }
  
  /**
   * Splits h's triangle into three around v. h keeps (va,vb,v), and the new triangles take the
   * other two sides, h's color and those sides' edge ids. triA receives the two new handles, whose
   * C is v, for undo.
   */
  public void split(Handle h, Vertex v, Handle[] triA) {

    // quick insert - vertex inside triangle h
    //  1. create two new triangles
    //  2. assign vertices and adjacency to new triangles
    //  3. update old and previous adjacent tris
    //  4. update edge ids of the new triangles

    // triangles are labeld counterclockwise (a-b-c)
    Vertex va = h.getA();
    Vertex vb = h.getB();
    Vertex vc = h.getC();

    // h becomes (va,vb,v)
    h.setC(v);

    // these will become (vb,vc,v) and (vc,va,v)
    Handle h1 = newTriangle(vb, vc, v);
    Handle h2 = newTriangle(vc, va, v);

    h1.tri.color = h.tri.color;
    h2.tri.color = h.tri.color;

    // bond the outer neighbors to the new tris
    bond(h1, h.getNeighborB());
    bond(h2, h.getNeighborC());

    // bond the new tris to each other and to the original
    bond(h1.getHandleB(), h2.getHandleC());
    bond(h2.getHandleB(), h.getHandleC());
    bond(h.getHandleB(), h1.getHandleC());

    // move the outer edge ids to the new tris
    h1.setEdgeId(h.getHandleB().getEdgeId());
    h2.setEdgeId(h.getHandleC().getEdgeId());

    // clear marking
    h.getHandleB().setUnconstrained();
    h.getHandleC().setUnconstrained();

    triA[ 0] = h1;
    triA[ 1] = h2;
  }

  /**
   * v lies on edge a-b, which h shares with the opposite triangle. Both triangles are split,
   * giving four, and both halves of the edge keep the original edge ids, so a constrained edge
   * stays constrained along its whole length.
   */
  public void splitEdge(Handle h, Vertex v, Handle[] triA) {

    // split edge a-b of h and its opposite triangle at v

    // triangles are labeld counterclockwise (a-b-c)
    Vertex oldB = h.getB();
    Vertex oldC = h.getC();

    Handle hPrevOne = h.getNeighborA();
    Vertex oldD = hPrevOne.getC();

    // h becomes (oldA,v,oldC)
    h.setB(v);

    // the opposite triangle becomes (v,oldA,oldD)
    hPrevOne.setA(v);

    Handle hnext3 = newTriangle(oldB, oldC, v);
    Handle hnext4 = newTriangle(oldD, oldB, v);

    hnext3.tri.color = h.tri.color;
    hnext4.tri.color = hPrevOne.tri.color;

    // bond the outer neighbors to the new tris
    bond(hnext3, h.getNeighborB());
    bond(hnext4, hPrevOne.getNeighborC());

    // bond the new tris to each other and to the originals
    bond(hPrevOne.getHandleC(), hnext4.getHandleC());
    bond(h.getHandleB(), hnext3.getHandleB());
    bond(hnext3.getHandleC(), hnext4.getHandleB());

    // update edge ids for the new triangles
    hnext3.getHandleC().setEdgeId(h.getEdgeId());
    hnext4.getHandleB().setEdgeId(hPrevOne.getEdgeId());

    hnext3.setEdgeId(h.getHandleB().getEdgeId());
    hnext4.setEdgeId(hPrevOne.getHandleC().getEdgeId());


    // clear marking
    h.getHandleB().setUnconstrained();
    hPrevOne.getHandleC().setUnconstrained();

    triA[ 0] = hnext3;
    triA[ 1] = hnext4;

  }
 
  public Triangle findTriangleSlow(Point2d pnt) {
    // Strict interior test only, so a point on an edge or vertex gives null.
    for (Triangle t : d_tris) {
      Point2d ap, bp, cp;
      ap = t.v[ 0].pt;
      bp = t.v[ 1].pt;
      cp = t.v[ 2].pt;

      double abp = GeomTests.orient2d(ap, bp, pnt);
      double bcp = GeomTests.orient2d(bp, cp, pnt);
      double cap = GeomTests.orient2d(cp, ap, pnt);

      if (abp > 0 && bcp > 0 && cap > 0) {
        return t;
      }
    }

    return null;
  }

  /**
   * Finds a triangle from the triangle output (post triangulation). The
   * returned int id is the index of this triangle in the output array.
   * @param x x-coordinate to query
   * @param y y-coordinate to query
   * @return the id of the triangle in the ouput array or -1 
   * if no triangle is found
   * @see #getOutputTriangle(int) 
   */
  public int findOutputTriangle(double x, double y) {
    Triangle t = findTriangle(new Point2d(x, y));
    if (t == null) {
      return -1;
    }
    updateOutputTris();

    // Triangle ids are one-based. The position in d_resultTris is the output index, and an outside
    // triangle gives -1.
    int itmp = Arrays.binarySearch(d_resultTris, t.id - 1);
    return  (itmp < 0) ? -1 : itmp;
  }
  
  /**
   * Finds a triangle from the triangle mesh (post triangulation). The
   * returned Triangle object can be queried for triangle IDs if necessary.
   * @param pnt the point to query
   * @return the Triangle containing the point pnt or null
   * if no triangle is found
   */
  public Triangle findTriangle(Point2d pnt) {
    Handle h = findTriangleHandle(pnt);
    if (h == null) {
      return( null );
    }
    
    return h.tri;
  }

  public Handle findTriangleHandle(Point2d pnt) {
    if (d_tris.isEmpty()) {
      return( null );
    }
    Handle h = new Handle(d_tris.get(0), 0);
    // Starting next to the outside triangle skips random sampling, so no d_random is needed. A
    // handle comes back even when the point lies outside.
    findTriangle(pnt, d_outside.getNeighborA(), h);

    return( h );
  }

  public int find(Point2d pnt) {
    // Returns the index into d_tris, which also counts outside triangles; findOutputTriangle gives
    // the output index instead.
    Triangle tri = findTriangle(pnt);
    if (tri == null) {
      return( -1 );
    }
    
    // result triangles are 1-based, change to zero based for outside use
    return tri.id - 1;
  }

  // number of random samples for the start triangle of a walk
  private int SAMPLES = 0;
  public static final int INTRIANGLE = 1;
  public static final int ONEDGE = 2;
  public static final int ONVERTEX = 3;
  public static final int OUTSIDE = 4;

  /**
   * Locates pnt by walking across edges from start, and writes the result into h2. With start
   * null, it starts from the closest corner 0 among SAMPLES random triangles, which needs d_random
   * from triangulate. Returns ONVERTEX with h2's A on the vertex, ONEDGE with the point on h2's
   * edge a-b, INTRIANGLE, or OUTSIDE once the walk reaches the outside triangle.
   */
  public int findTriangle(Point2d pnt, Handle start, Handle h2) {
    if (start == null) { // pick the closest of some random triangles
      // SAMPLES grows to the cube root of the triangle count and never shrinks; for example, 1000
      // triangles give 10 samples.
      while (SAMPLES * SAMPLES * SAMPLES < d_tris.size()) {
        SAMPLES++;
      }

      double bestDist = Double.MAX_VALUE;
      int n;
      int bestIndex = 0;
      for (int i = 0; i < SAMPLES; ++i) {
        n = (int) (d_random.nextDouble() * d_tris.size());

        double dist = d_tris.get(n).v[ 0].pt.distance(pnt);
        if (dist < bestDist) {
          bestDist = dist;
          bestIndex = n;
        }
      }
      // Only corners A and B of the start are compared here; the walk loop checks C.
      start = new Handle(d_tris.get(bestIndex), 0);

      
      // need to check if on a vertex here
      if (start.getA().pt.equals(pnt)) {
        h2.tri = start.tri;
        h2.orient = start.orient;
        return ONVERTEX;
      } else if (start.getB().pt.equals(pnt)) {
        start = start.getHandleB();
        h2.tri = start.tri;
        h2.orient = start.orient;
        return ONVERTEX;
      }

    }

    // check to see if this triangle has pnt on same side as opposite vertex
    Handle h = start;
    // If pnt lies right of a-b, the walk begins in the neighbor across it.
    if (GeomTests.orient2d(h.getA().pt, h.getB().pt, pnt) < 0) {  // reorient if necessary
      h = h.getNeighborA();
    }

    do {
      // get points of triangle
      Point2d va, vb, vc;
      va = h.getA().pt;
      vb = h.getB().pt;
      vc = h.getC().pt;
      
      // check for vertex
      if ((vc.x == pnt.x) && (vc.y == pnt.y)) {
        // Exact coordinate match. The vertex is reported with h2's A on it, which findEdge and the
        // Voronoi walk depend on.
        h = h.getHandleC();
        h2.tri = h.tri;
        h2.orient = h.orient;
        
        return ONVERTEX;
      }


      // compute areas
      double abc = GeomTests.orient2d(vc, vb, pnt);
      double bca = GeomTests.orient2d(va, vc, pnt);


      // When pnt lies beyond both edges, the dot product picks the edge that points toward it.
      boolean pnt1stright = false;

      // h is counterclockwise (abc from top)
      if (abc > 0) {
        if (bca > 0) {
          // both edges face the point, choose by direction
          pnt1stright = (vc.x - pnt.x) * (vb.x - va.x) + (vc.y - pnt.y) * (vb.y - va.y) > 0;
        }
        // otherwise walk across edge b
      } else if (bca > 0) {
        // h->oppo->b is positive, prep for walk
        pnt1stright = true;
      } else if (abc == 0) {
        // on edge b-c (h.b)
        h = h.getHandleB();
        h2.tri = h.tri;
        h2.orient = h.orient;
        return ONEDGE;
      } else if (bca == 0) {
        // on edge a-c (h.a)
        h = h.getHandleC();
        h2.tri = h.tri;
        h2.orient = h.orient;
        return ONEDGE;
      } else {
        // inside
        h2.tri = h.tri;
        h2.orient = h.orient;
        return( INTRIANGLE );
      }

      if (pnt1stright) {
        h = h.getNeighborC();
      } else {
        h = h.getNeighborB();
      }
    } while (h.tri != d_outside.tri);

    return( OUTSIDE );

  }

  public Triangle getOutputTriangle(int index) {
    updateOutputTris();

    // index is a position in the output list, as returned by findOutputTriangle.
    return d_tris.get(d_resultTris[ index]);
  }

  /**
   * Caches the indices into d_tris of inside triangles in ascending order. Only init clears the
   * cache.
   */
  private void updateOutputTris() {
    
    // already calculated
    if (d_resultTris != null) {
      return;
    }

    int[] tmp = new int[ d_tris.size()];
    int iter = 0;
    // find all inside triangles (color != 0) and store their zero-based index
    for (int i = 0; i < d_tris.size(); ++i) {
      Triangle t = d_tris.get(i);
      if (t.color != 0) {
        tmp[ iter++] = i;
      }
    }

    // copy range
    d_resultTris = Arrays.copyOfRange(tmp, 0, iter);
  }

  public TriangulatorInfo getOutput() {
    return( getOutput(0) );
  }
  
  public TriangulatorInfo getOutput(int outopts) {
    TriangulatorInfo tinfo = new TriangulatorInfo();

    updateOutputTris();

    // create points map 
    Point2d[] allPoints = new Point2d[ d_verts.size()];
    
    // Only vertices used by inside triangles are output, renumbered zero-based in id order. For
    // example, with ids 1 to 5 and id 2 unused, ids 1, 3, 4, 5 become 0, 1, 2, 3.
    for (int tid : d_resultTris) {

      Triangle tri = d_tris.get(tid);

      // mark vertex
      for (int i = 0; i < 3; ++i) {
        Vertex v = tri.v[ i];
        allPoints[ v.id - 1] = v.pt;
      }

    }

    // pack new vertices
    int nverts = 0;
    for (Point2d vert : allPoints) {
      if (vert != null) {
        ++nverts;
      }
    }

    int gvid = 0;
    tinfo.points = new Point2d[ nverts];
    int[] ids = new int[ allPoints.length];
    for (int i = 0; i < allPoints.length; ++i) {
      Point2d vert = allPoints[i];
      if (vert != null) {
        int nid = gvid++;
        ids[ i] = nid;
        tinfo.points[ nid] = vert;
      }
    }

    ToIntFunction<Vertex> getVID = v -> ids[ v.id - 1];

    boolean colors = ((outopts & OUTOPT_COLORS) == OUTOPT_COLORS);
    
    tinfo.triangles = new int[ 3 * d_resultTris.length];
    tinfo.colors = (colors) ? new int[ d_resultTris.length] : null;
    
    int ptIter = 0, cIter = 0;
    for (int tid : d_resultTris) {
      Triangle tri;
      tri = d_tris.get(tid);

      if (colors) {
        tinfo.colors[ cIter++] = tri.color2;
      }
      for (int j = 0; j < 3; ++j) {
        tinfo.triangles[ ptIter++] = getVID.applyAsInt(tri.v[ j]);
      }
    }
    
    // for every triangle, if there is an adjacent tri, check if there is an
    //  adjacent in the output set and input the proper triangle id
    if ((outopts & OUTOPT_ADJACENCY) != 0) {     
      tinfo.adjTris = new int[ 3 * d_resultTris.length];
      
      int adjIter = 0;
      for (int i = 0; i < d_resultTris.length; ++i) {
        int tid = d_resultTris[ i];
        
        Triangle tri;
        tri = d_tris.get(tid);
        
        // search for adjacent triangles
        for (int j = 0; j < 3; ++j) {
          Handle h = tri.tri[ j];
          Triangle adjTri = (h == null) ? null : h.tri;
          
          // -1 marks a side with no inside neighbor.
          if (adjTri == null || adjTri.color == 0) {
            tinfo.adjTris[ adjIter++] = -1;
            continue;
          }
          
          // find this in the sorted results array
          int itmp;
          // d_resultTris is sorted, so a binary search turns a d_tris index into an output
          // position.
          itmp = Arrays.binarySearch(d_resultTris, adjTri.id - 1);
          assert( itmp >= 0 );
          
          tinfo.adjTris[ adjIter++] = itmp;
        }
      }
    }

    if ((outopts & OUTOPT_EDGES) != 0) {
      // generate an edge list for constrained edges
      Set<Edge> edgeSet = new LinkedHashSet<>();

      // Collects the constrained sides of inside triangles as output vertex indices with their
      // edge ids, in first-seen order.
      for (int id : d_resultTris) {
        Triangle t = d_tris.get(id);
        for (int j = 0; j < 3; ++j) {
          if (t.isConstrained(j)) {
            int edgeId = t.edgeIds[ j];
            
            Vertex v1 = t.v[ j];
            Vertex v2 = t.v[Handle.plus1mod3[j]];
            edgeSet.add(new Edge(getVID.applyAsInt(v1), getVID.applyAsInt(v2), edgeId));
          }
        }
      }

      tinfo.edges = new int[edgeSet.size() * 2];
      tinfo.edgeIds = new int[ edgeSet.size()];
      int ptI = 0, idI = 0;
      for (Edge s : edgeSet) {
        tinfo.edges[ ptI++] = s.v1;
        tinfo.edges[ ptI++] = s.v2;
        tinfo.edgeIds[ idI++] = s.id;
      }
    }

    
    return tinfo;
  }

  /**
   * Returns a list of vertices of the convex hull. If the triangulation process
   * failed, the convex hull output may be empty.
   * @return the convex hull as a list of Point2D objects or empty list.
   */
  public List<Point2d> getConvexHull() {
    // The ring follows the outer sides of the inside triangles, starting at the first inside
    // triangle that has an outside neighbor.
    updateOutputTris();

    // find boundary edge for iteration
    Handle start = null;
    eloop:
    for (int i : d_resultTris) {
      Triangle t = d_tris.get(i);
      for (int k = 0; k < 3; ++k) {
        if (t.tri[ k].tri.color == 0) {
          start = new Handle(t, k);
          break eloop;
        }
      }
    }

    if (start == null) {
      return Collections.emptyList();
    }

    Vertex startV = start.getA();
    List<Point2d> chull = new ArrayList<>();

    // iterate over the boundary based on start edge
    boolean cont = true;
    while (cont) {
      // add to output list
      chull.add(start.getA().pt);

      // find the first inner edge, adding the end points of boundary edges on the way
      int edge_k = -1;
      boolean closed = false;
      // Walks the other two sides of the triangle; a side facing outside adds its far corner to
      // the ring.
      for (int k = 1; k < 3; ++k) {
        if (start.getNeighbor(k).tri.color != 0) {
          edge_k = k;
          break;
        }

        Vertex otherV = start.get(k);
        if (otherV == startV) {
          closed = true;
          break;
        }
        chull.add(otherV.pt);
      }

      // entire boundary found, so end
      if (closed || edge_k == -1) {
        break;
      }

      // rotate around the shared vertex to the next boundary edge
      Handle iter = start.getNeighbor(edge_k);
      
      assert(iter.getB() == start.get(edge_k));
      
      // Turns about the shared corner through inside triangles until a side faces outside.
      while (iter.getNeighborB().tri.color != 0
              && iter.tri != start.tri) {
        iter = iter.getNeighborB();
        
        assert(iter.getB() == start.get(edge_k)); 
      }
      
      // keep same orientation, but move to the boundary edge of the found triangle
      start = new Handle(iter.tri, Handle.plus1mod3[ iter.orient]);
      cont = (start.getA() != startV);
    }
    
    // if for some reason the process failed, the chull does not contain enough
    // points to be polygon
    if (chull.size() < 3) {
      chull = Collections.emptyList();
    }
    return chull;
  }
  

  public void writeMesh() {

    int tc = 0;

    for (Triangle t : d_tris) {
      if (t.color >= 1) {
        ++tc;
      }
    }

    try {
      // Writes every vertex, supertriangle ones included, then each triangle with color 1 or more
      // as zero-based vertex indices plus color. Any triangle with a constrained side is written
      // with color 1.
      PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter("triangle.data")));

      pw.println(d_verts.size());

      for (Vertex v : d_verts) {
        pw.println(v.pt.x + ", " + v.pt.y);
      }

      pw.println(tc);

      for (Triangle t : d_tris) {
        if (t.color >= 1) {
          short color = t.color;
          if (t.isConstrained(0)
                  || t.isConstrained(1)
                  || t.isConstrained(2)) {
            color = 1;
          }
          
          pw.println((t.v[0].id - 1) + " " + (t.v[1].id - 1) + " " + (t.v[2].id - 1) + " " + (int)color);
        }
      }


      pw.close();
    } catch (IOException ex) {
      LOGGER.log(Level.SEVERE, ex.toString(), ex);
    }
    
  }

  public boolean checkDelaunay() {
    int count = 0;
    int constrained = 0;
    
    // Every triangle in d_tris is tested, outside ones included. constrained counts half-edges, so
    // it is halved for the log.
    for (Triangle t : d_tris) {
      Handle h = new Handle(t, 0);
      
      Point2d a, b, c;
      Point2d v;
      
      a = h.getA().pt;
      b = h.getB().pt;
      c = h.getC().pt;
      
      Handle h2 = h.getNeighborA();
      if (h2.isConstrained()) ++constrained;
      if (h2.tri != d_outside.tri && !h2.isConstrained()) {
        v = h2.getC().pt;
      
        if (GeomTests.inCircle(a, b, c, v) > 0) {
          ++count;
          LOGGER.log(Level.FINER, "non D: " + h.getA().id + " " + h.getB().id);
          LOGGER.log(Level.FINER, String.valueOf(GeomTests.inCircle(a, b, c, v)));
        }
      }
    
      h2 = h.getNeighborB();
      if (h2.isConstrained()) ++constrained;
      if (h2.tri != d_outside.tri && !h2.isConstrained()) {
        v = h2.getC().pt;
      
        if (GeomTests.inCircle(a, b, c, v) > 0) {
          ++count;
          LOGGER.log(Level.FINER, "non D: " + h.getB().id + " " + h.getC().id);
          LOGGER.log(Level.FINER, String.valueOf(GeomTests.inCircle(a, b, c, v)));
        }
      }
      
      h2 = h.getNeighborC();
      if (h2.isConstrained()) ++constrained;
      if (h2.tri != d_outside.tri && !h2.isConstrained()) {
        v = h2.getC().pt;
      
        if (GeomTests.inCircle(a, b, c, v) > 0) {
          ++count;
          LOGGER.log(Level.FINER, "non D: " + h.getC().id + " " + h.getA().id);
          LOGGER.log(Level.FINER, String.valueOf(GeomTests.inCircle(a, b, c, v)));
        }
      }
      
      // look for inverted triangle orientation
      if (GeomTests.orient2d(a, b, c) <= 0 || GeomTests.orient2d(b, c, a) <= 0 || GeomTests.orient2d(c, a, b) <= 0) {
        LOGGER.log(Level.WARNING, "***** NEGATIVE AREA TRIANGLE ****");
      }
      
    }
    
    if (count > 0) {
      LOGGER.log(Level.FINE, "non-Delaunay: ");
    }
    
    LOGGER.log(Level.FINE, "Constraints: " + constrained/2);
    return( count == 0 );
  }

  public static boolean sameHandle(Handle ptA, Handle ptB) {
    // Compares the triangle object and the orientation, not Handle identity.
    return( ptA.tri == ptB.tri && ptA.orient == ptB.orient );
  }


  /**
   * A mesh vertex. Ids are one-based positions in the mesh's vertex list.
   */
  public static class Vertex {
    public final Point2d pt;
    public final double maxArea;
    public int id;

    public Vertex(double x, double y, double maxArea) {
      this.pt = new Point2d(x, y);
      this.maxArea = maxArea;
    }
  }

  /**
   * A counterclockwise triangle v[0], v[1], v[2]. Side i runs from v[i] to v[i+1]; tri[i] is the
   * neighbor across it (as the handle of that side seen from the neighbor) and edgeIds[i] its edge
   * id. color is the fill level (0 outside), color2 the display color (-1 unset). Ids are
   * one-based positions in the mesh's triangle list.
   */
  public static class Triangle {
    public final Vertex[] v;
    public final Handle[] tri = new Handle[3];
    public final int[] edgeIds = new int[3];
    public short color = 0;
    public int color2 = -1;
    public int id;

    public Triangle(Vertex a, Vertex b, Vertex c) {
      v = new Vertex[] {a, b, c};
    }

    public boolean isConstrained(int side) {
      return edgeIds[side] != EDGEID_UNCONSTRAINED;
    }

    public Point2d centroid() {
      return Mesh.centroid(v[0].pt, v[1].pt, v[2].pt);
    }
  }

  /**
   * A triangle with one of its corners chosen as A (orient): B and C follow counterclockwise. The
   * handle's edge is a-b; neighbor A is the triangle across a-b, B across b-c, C across c-a, each
   * returned as the handle of that side seen from the neighbor (its a-b is our edge reversed).
   */
  public static class Handle {
    static final int[] plus1mod3 = {1, 2, 0};
    static final int[] plus2mod3 = {2, 0, 1};

    public Triangle tri;
    public int orient;

    public Handle() {
    }

    public Handle(Handle h) {
      this(h.tri, h.orient);
    }

    public Handle(Triangle tri, int orient) {
      this.tri = tri;
      this.orient = orient;
    }

    public Vertex get(int k) { return tri.v[(orient + k) % 3]; }
    public Vertex getA() { return tri.v[orient]; }
    public Vertex getB() { return tri.v[plus1mod3[orient]]; }
    public Vertex getC() { return tri.v[plus2mod3[orient]]; }

    public void setA(Vertex v) { tri.v[orient] = v; }
    public void setB(Vertex v) { tri.v[plus1mod3[orient]] = v; }
    public void setC(Vertex v) { tri.v[plus2mod3[orient]] = v; }

    public Handle getHandleB() { return new Handle(tri, plus1mod3[orient]); }
    public Handle getHandleC() { return new Handle(tri, plus2mod3[orient]); }

    private static Handle copy(Handle h) { return h == null ? null : new Handle(h); }

    public Handle getNeighbor(int k) { return copy(tri.tri[(orient + k) % 3]); }
    public Handle getNeighborA() { return copy(tri.tri[orient]); }
    public Handle getNeighborB() { return copy(tri.tri[plus1mod3[orient]]); }
    public Handle getNeighborC() { return copy(tri.tri[plus2mod3[orient]]); }

    public void setNeighborA(Handle h) { tri.tri[orient] = copy(h); }

    public int getEdgeId() { return tri.edgeIds[orient]; }
    public void setEdgeId(int id) { tri.edgeIds[orient] = id; }
    public void setUnconstrained() { tri.edgeIds[orient] = EDGEID_UNCONSTRAINED; }
    public boolean isConstrained() { return tri.isConstrained(orient); }
  }

  /**
   * A constraint edge between one-based vertex ids; equal when it joins the same vertices (either
   * way) with the same id.
   */
  public static class Edge {
    public int v1, v2, id;

    public Edge(int v1, int v2, int id) {
      this.v1 = v1;
      this.v2 = v2;
      this.id = id;
    }

    @Override
    public boolean equals(Object o) {
      if (!(o instanceof Edge)) return false;
      Edge e = (Edge) o;
      return id == e.id && ((v1 == e.v1 && v2 == e.v2) || (v1 == e.v2 && v2 == e.v1));
    }

    @Override
    public int hashCode() {
      return 31 * (Math.min(v1, v2) * 31 + Math.max(v1, v2)) + id;
    }
  }

  /**
   * A triangle queued for refinement with the corners it had then; larger (by squared shortest
   * side) triangles come first.
   */
  public static class QTri implements Comparable<QTri> {
    public final Triangle tri;
    public final Vertex a, b, c;
    public final double elenMin;

    public QTri(Triangle tri, Vertex a, Vertex b, Vertex c, double elenMin) {
      this.tri = tri;
      this.a = a;
      this.b = b;
      this.c = c;
      this.elenMin = elenMin;
    }

    @Override
    public int compareTo(QTri o) {
      return Double.compare(o.elenMin, elenMin);
    }
  }

  /**
   * An encroached constrained half-edge queued for splitting, with the ends it had then.
   */
  public static class QEdge {
    public final Handle tri;
    public final Vertex a, b;

    public QEdge(Handle tri, Vertex a, Vertex b) {
      this.tri = tri;
      this.a = a;
      this.b = b;
    }
  }
}
