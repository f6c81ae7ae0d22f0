/*
 * Models a planar face of a non-manifold model as a neutral plane plus ordered edge loops, where
 * loop 0 is the outer boundary. Three transient caches sit alongside these: bounds, the set of
 * internal edges (edges used more than once across the loops), and an attribute interpolator built
 * from per-vertex attributes keyed by this face. Triangulation projects every loop edge into the
 * plane's local 2D frame, fills by even-odd parity, and maps the points back to world space.
 * Attribute interpolation has three cases: none (invalid), one barycentric triangle, or a Delaunay
 * mesh whose per-triangle interpolators are looked up by point location. Deserialization and
 * cloning both rebuild the transient state, so the loops must be set first.
 */
package melvotra.geometry.nmt;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.vecmath.Matrix4d;
import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import melvotra.delaunay.Mesh;
import melvotra.delaunay.Mesh.Triangle;
import melvotra.delaunay.MeshBuilder;
import melvotra.delaunay.TriangulatorInfo;
import melvotra.geometry.AABox;
import melvotra.geometry.BarycentricTriInterp3d;
import melvotra.geometry.Inter2D;
import melvotra.geometry.Plane3d;
import melvotra.geometry.Util;
import melvotra.geometry.Util3D;
import melvotra.geometry.objs.IFace;
import melvotra.geometry.objs.PolyUtil;
import melvotra.util.CachedValue;
import melvotra.util.IdentityHashSet;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.Pair;
import melvotra.util.theUtil;

public class Face extends AModelObj {

  private static final Logger LOGGER = Logger.getLogger(Face.class.getName());

  static final long serialVersionUID = 1L;

  // Used by getFaceOrient()
  public static final int ORIENT_NONE = 0;
  /**
   * Values returned by NmtUtil.getFaceOrient; validate requires CCW for the outer loop and CW for
   * open inner loops.
   */
  public static final int ORIENT_CCW = 1;
  public static final int ORIENT_CW = 2;


  /**
   * Zero angle and Double.MAX_VALUE area, so isRefinementEnabled is false and triangulate passes 0
   * refinement to the mesh.
   */
  public static final RefinementOptions NO_REFINEMENT = new RefinementOptions();

  // neutral plane
  // - must be set to something that isn't off-plane from verts/edges
  // - normal pointing outward
  public Plane3d plane;

  // edge loop 0 is outer loop (CCW)
  // edge loops [1..] are inner loops (CW)
  public List<FaceLoop> edgeLoops;

  // -- dynamic cached data -- //

  private transient CachedValue<AABox> d_cachedBounds = new CachedValue<>();

  /**
   * Identity set of edges that appear more than once among this face's loops; transient, so
   * readObject recomputes it from edgeLoops.
   */
  private transient Set<Edge> d_internalEdges = null;

  private transient CachedValue<IFaceAttribInterp> d_interpInfo = new CachedValue<>();

  /**
   * The loop list is copied into a new ArrayList. With calcInternalEdges false the set starts
   * empty and is only filled through addInternalEdge or recalcInternalEdges.
   */
  public Face(Plane3d plane, List<FaceLoop> edgeLoops, boolean calcInternalEdges) {
    this.plane = plane;
    this.edgeLoops = new ArrayList<>(edgeLoops);
    if (calcInternalEdges) {
      recalcInternalEdges();
    } else {
      this.d_internalEdges = new LinkedIdentityHashSet<>();
    }
  }

  /**
   * Transient fields are null after default deserialization, so both caches are recreated and
   * internal edges are recomputed from the just-read loops; this must run after defaultReadObject.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();

    this.d_cachedBounds = new CachedValue<>();
    this.d_interpInfo = new CachedValue<>();
    recalcInternalEdges();
  }


  /**
   * Only vertex loops (loop.vert non-null) are checked. The vertex must already lie on the plane,
   * meaning its projection compares equal to its location, and the model must classify it INSIDE
   * the face.
   */
  public boolean checkInternalVerts(Model m) {
    for (FaceLoop loop : edgeLoops) {
      if (loop.vert != null) {
        Point3d p = plane.projectOntoPlane(loop.vert.loc);
        if (!Model.compare(p, loop.vert.loc)) {
          // invalid
          return false;
        }
        if (Model.FaceClassify.INSIDE != m.testPointOnFace(this, p)) {
          return false;
        }
      }
    }
    return true;
  }

  public boolean isInternalEdge(Edge edge_) {
    return getInternalEdges().contains(edge_);
  }

  /**
   * An edge is internal when it is seen a second time, matched by identity, anywhere across all
   * loops. For example, an edge used forward and backward in the outer loop is added once; a third
   * use changes nothing because eit is a set.
   */
  private Set<Edge> calcInternalEdges() {
    Set<Edge> eit = new LinkedIdentityHashSet<>();
    Set<Edge> used = new IdentityHashSet<>();
    for (FaceLoop loop : edgeLoops) {
      for (EdgeUse eu : loop.edges) {
        if (!used.add(eu.edge)) {
          eit.add(eu.edge);
        }
      }
    }
    return eit;
  }

  /**
   * Detects drift between the cached set, which add/removeInternalEdge change by hand, and what
   * the loops currently imply.
   */
  public boolean checkInternalEdgesCorrect() {
    return calcInternalEdges().equals(d_internalEdges);
  }

  public Set<Edge> getInternalEdges() {
    return d_internalEdges;
  }

  /**
   * The plane is derived from the outer loop only. On failure the old plane is kept and only a
   * warning is logged.
   */
  public void calcPlane() {
    Plane3d p = NmtUtil.calcLoopPlane(edgeLoops.get(0).edges);
    if (p == null) {
      LOGGER.log(Level.WARNING, "0x83229f Could not calculate plane");
    } else {
      this.plane = p;
    }
  }

  /**
   * Negating the plane and reversing every loop together keeps the outer loop CCW and inner loops
   * CW relative to the new normal.
   */
  public void flipOrient() {
    plane = plane.negate();
    for (FaceLoop loop : edgeLoops) {
      loop.flipOrient();
    }
  }

  /**
   * Loop areas are signed relative to the plane, so CW inner loops subtract. For example, an outer
   * loop of 10 with a hole of -3 gives 7; the absolute value covers a flipped total.
   */
  public double getArea() {
    double area = 0.0;
    for (FaceLoop edit : edgeLoops) {
      area += NmtUtil.loopArea(edit.edges, plane);
    }
    return Math.abs(area);
  }

  public boolean isValid(Model m) {
    return true;
  }


  // -- faces only -- //

  /**
   * Is this Face open and valid? Only checks the local face, does not check connectivity.
   *
   * @return true if open and valid
   */
  private boolean validate(Model m) {

    // check internal edges are/aren't
    if (!checkInternalEdgesCorrect()) {
      return false;
    }

    assert !edgeLoops.isEmpty();

    {
      FaceLoop outerloop = edgeLoops.get(0);
      if (outerloop.vert != null) {
        return false; // vertex can not be outer loop
      }
      if (outerloop.edges.isEmpty()) {
        return false; // can not be empty
      }
      if (!outerloop.isValid()) {
        // check edges closed loop
        return false;
      }
      if (!outerloop.isOpen()) {
        return false;
      }
      if (NmtUtil.getFaceOrient(outerloop.edges, plane) != Face.ORIENT_CCW) {
        return false; // outer loop must be CCW
      }
    }


    // Vertex loops and closed loops skip the orientation test; only open inner loops must wind CW.
    for (int i = 1; i < edgeLoops.size(); i++) {

      FaceLoop edit = edgeLoops.get(i);
      if (!edit.isValid()) {
        return false;
      }
      if (edit.vert != null) {
        continue; // face loops with indiv verts are always valid
      }
      if (!edit.isOpen()) {
        continue; // closed loops are valid
      }
      if (NmtUtil.getFaceOrient(edit.edges, plane) != Face.ORIENT_CW) {
        return false; // inner loop must be CW
      }
    }

    if (m != null) {
      // check vertexes lying inside of the face
      if (!checkInternalVerts(m)) {
        return false;
      }
    }

    return true;
  }


  // -- clones -- //

  public Face clone(CloneMap map) {
    // The shallow clone shares fields, so the caches, loop list and internal-edge set are each
    // replaced; cloned caches keep any already-computed bounds and interpolator.
    Face clone = (Face) this.clone();
    clone.d_cachedBounds = d_cachedBounds.clone();
    clone.d_interpInfo = d_interpInfo.clone();

    clone.edgeLoops = new ArrayList<>(edgeLoops.size());

    for (FaceLoop editsOld : edgeLoops) {
      clone.edgeLoops.add(editsOld.clone(map));
      // Per-vertex face attributes are keyed by face, so each one is re-registered on the mapped
      // vertex under the clone; the map must already hold every vertex of these loops.
      for (Vertex v : editsOld) {
        Object attrib = v.getFaceAttrib(this);
        if (attrib == null) {
          continue;
        }
        Vertex vnew = map.get(v);
        vnew.setFaceAttrib(clone, attrib);
      }
    }
    clone.d_internalEdges = new LinkedIdentityHashSet<>();
    // Internal edges are translated through the map so the clone's set refers to the cloned edges,
    // not the originals.
    for (Edge eold : this.d_internalEdges) {
      clone.d_internalEdges.add(map.get(eold));
    }

    return clone;
  }

  @Override
  public AABox getBounds() {
    // Only outer-loop edges contribute; the result stays cached until invalidateBounds is called.
    return d_cachedBounds.get(() -> {
      AABox bounds = new AABox();
      for (EdgeUse eu : outerLoop().edges) {
        bounds.add(eu.edge.getBounds());
      }
      return bounds;
    });
  }

  /**
   * Get bounding box in local coordinates
   *
   * @return AABox (axis aligned bounding box)
   */
  public AABox getLocalBounds() {
    // world --> local
    Matrix4d m = Util.getWorldToLocalXform(plane);
    // All eight corners of the world box are transformed, so the local box encloses the face but
    // can be looser than a tight local fit.
    AABox bounds = getBounds();
    AABox lbox = new AABox();
    lbox.add(Util3D.xform(m, bounds.mmm()));
    lbox.add(Util3D.xform(m, bounds.mmM()));
    lbox.add(Util3D.xform(m, bounds.mMm()));
    lbox.add(Util3D.xform(m, bounds.mMM()));
    lbox.add(Util3D.xform(m, bounds.Mmm()));
    lbox.add(Util3D.xform(m, bounds.MmM()));
    lbox.add(Util3D.xform(m, bounds.MMm()));
    lbox.add(Util3D.xform(m, bounds.MMM()));
    return lbox;
  }

  public void invalidateBounds() {
    d_cachedBounds.clear();
  }

  public void recalcInternalEdges() {
    this.d_internalEdges = calcInternalEdges();
  }

  public void addInternalEdge(Edge edge) {
    // Edits the cached set directly without recomputing from the loops; checkInternalEdgesCorrect
    // can detect a mismatch.
    getInternalEdges().add(edge);
  }

  public void removeInternalEdge(Edge edge) {
    getInternalEdges().remove(edge);
  }


  /**
   * Unregisters this face from every loop; buildConnections is the inverse and registers it again.
   */
  public void clearConnections() {
    for (FaceLoop loop : edgeLoops) {
      loop.removeFace(this);
    }
  }

  public void buildConnections() {
    for (FaceLoop loop : edgeLoops) {
      loop.addFace(this);
    }
  }


  /**
   * Get the outer edge loop
   *
   * @return face edit
   */
  public FaceLoop outerLoop() {
    // Index 0 is the outer loop, so the face needs at least one loop.
    assert !edgeLoops.isEmpty();
    return edgeLoops.get(0);
  }

  public List<EdgeUse> getEdges() {
    return getEdges(false);
  }

  public List<EdgeUse> getEdges(boolean filterInner) {
    // The total is counted first so the output list is allocated once; edge uses come out loop by
    // loop, outer loop first.
    int n = 0;
    for (int i = 0; i < edgeLoops.size(); i++) {
      n += edgeLoops.get(i).edges.size();
    }
    List<EdgeUse> out = new ArrayList<>(n);
    for (int i = 0; i < edgeLoops.size(); i++) {
      out.addAll(edgeLoops.get(i).edges);
    }
    return out;
  }


  public Triangulation triangulate(RefinementOptions opts) {
    // LinkedHashMap keeps insertion order, and indices are assigned as size() on insert, so keySet
    // order matches the triangle indices 0..n-1.
    Map<Point3d, Integer> points = new LinkedHashMap<>();
    List<Integer> triangles = new ArrayList<>();
    triangulate(opts, points, triangles);
    return new Triangulation(
        points.keySet().toArray(new Point3d[points.size()]),
        theUtil.toIntArray(triangles));
  }

  public boolean triangulate(RefinementOptions opts, Map<Point3d, Integer> pointsOut, List<Integer> trianglesOut) {

    // Keyed by the exact projected 2D point, so mesh output points that coincide with input
    // vertices reuse the original 3D location instead of a round-tripped transform.
    Map<Point2d, Vertex> pointMap = new HashMap<>();

    Matrix4d worldToPlane = Util.getWorldToLocalXform(plane);
    Matrix4d planeToWorld = Util.getLocalToWorldXform(plane);

    MeshBuilder meshBuilder = new MeshBuilder(1e-06);
    for (FaceLoop loop : edgeLoops) {
      for (EdgeUse eu : loop.edges) {
        Point2d p1 = Util3D.xform2d(worldToPlane, eu.v1().loc);
        Point2d p2 = Util3D.xform2d(worldToPlane, eu.v2().loc);
        pointMap.put(p1, eu.v1());
        pointMap.put(p2, eu.v2());
        meshBuilder.addEdge(p1, p2);
      }
    }
    Mesh builderOutput = meshBuilder.build();

    // triangulate
    boolean enableRefinement = opts.isRefinementEnabled();
    if (enableRefinement) {
      builderOutput.setMaxArea(opts.maxArea);
      builderOutput.setRefinementOptions(opts.areaOptions);
    }
    // Even-odd fill excludes regions bounded by inner loops by parity. On failure it returns false
    // before pointsOut or trianglesOut are touched.
    if (!builderOutput.triangulateEvenOdd(enableRefinement ? 1 : 0, opts.minEdgeAngleDeg)) {
      return false;
    }


    TriangulatorInfo output = builderOutput.getOutput();

    // transform points
    // reuse duplicated points
    int[] indices = new int[output.points.length];
    for (int i = 0; i < output.points.length; i++) {
      Point2d pt = output.points[i];
      Vertex v = pointMap.get(pt);
      Point3d pt3d;
      if (v != null) {
        pt3d = v.loc;
      } else {
        // Points the mesh adds, such as refinement points, have no source vertex and are lifted
        // from plane z = 0 back to world space.
        pt3d = new Point3d(pt.x, pt.y, 0);
        planeToWorld.transform(pt3d);
      }
      // pointsOut may be shared across calls, so equal 3D points reuse one index. For example,
      // with 5 entries already present, a new point gets index 5.
      Integer index = pointsOut.get(pt3d);
      if (index == null) {
        index = pointsOut.size();
        pointsOut.put(pt3d, index);
      }
      indices[i] = index;
    }
    // align triangles with output points
    for (int i = 0; i < output.triangles.length; i++) {
      // Rewrites mesh-local point indices into pointsOut indices in place; trianglesOut then
      // receives flat index triples.
      output.triangles[i] = indices[output.triangles[i]];
    }

    // output triangles
    for (int t : output.triangles) {
      trianglesOut.add(t);
    }

    return true;
  }


  /**
   * Vertex loops and loops under three edges are skipped. faces holds each loop's start offset
   * into verts, and each edge use contributes its v1. For example, a 4-edge outer loop with a
   * 3-edge hole gives faces [0, 4] and 7 verts.
   */
  public IFace toGeomFace() {
    List<Point3d> verts = new ArrayList<>();
    List<Integer> faces = new ArrayList<>(edgeLoops.size());
    for (int i = 0; i < edgeLoops.size(); i++) {
      FaceLoop loop = edgeLoops.get(i);
      if (loop.vert != null || loop.edges.size() < 3) {
        continue;
      }
      faces.add(verts.size());
      for (EdgeUse eu : loop.edges) {
        verts.add(eu.v1().loc);
      }
    }
    return PolyUtil.newPoly(
        verts.toArray(new Point3d[verts.size()]),
        theUtil.toIntArray(faces));
  }

  /**
   * Get the uses of an edge by this face, at most two distinct uses.
   *
   * @param edge edge to search for
   * @return list of found uses
   */
  public List<EdgeUse> getUses(Edge edge) {
    // Duplicates are filtered with contains (EdgeUse equality), the search stops at two uses, and
    // an immutable empty list is returned when there is none.
    List<EdgeUse> uses = null;
    for (FaceLoop loop : edgeLoops) {
      for (EdgeUse eu : loop.edges) {
        if (eu.edge != edge) {
          continue;
        }
        if (uses == null || !uses.contains(eu)) {
          if (uses == null) {
            uses = new ArrayList<>(2);
          }
          uses.add(eu);
          if (uses.size() == 2) {
            return uses;
          }
        }
      }
    }
    return uses == null ? Collections.emptyList() : uses;
  }


  /**
   * Call this if you modify vertex loc.
   */
  public void markInterpInfoDirty() {
    d_interpInfo.clear();
  }

  public void setInterpInfo(IFaceAttribInterp info) {
    d_interpInfo.set(info);
  }

  public boolean isInterpInfoCached() {
    return d_interpInfo.isCached();
  }

  public IFaceAttribInterp getInterpInfo() {
    // Computed lazily on first use and cached until markInterpInfoDirty or setInterpInfo.
    return d_interpInfo.get(this::calcInterpInfo);
  }

  private IFaceAttribInterp calcInterpInfo() {
    if (edgeLoops.isEmpty()) {
      // invalid
      return InvalidAttribInterp.INSTANCE;
    }

    // Collects distinct vertices, by identity and in loop order, that carry an attribute for this
    // face; vertices without one are ignored entirely.
    Set<Vertex> verts = new LinkedIdentityHashSet<>();

    for (FaceLoop loop : edgeLoops) {
      loop.forEach(vert -> {
        Object facAttrib = vert.getFaceAttrib(this);
        if (facAttrib == null) {
          return;
        }
        verts.add(vert);
      });
    }
    // Fewer than three attributed vertices cannot define an interpolator. Exactly three form a
    // single triangle used for every query point.
    if (verts.size() < 3) {
      // invalid
      return InvalidAttribInterp.INSTANCE;
    } else if (verts.size() == 3) {
      Iterator<Vertex> it = verts.iterator();
      return new BasicFaceAttribInterp(this, it.next(), it.next(), it.next());
    }

    // more then 3 unique verts
    Mesh mesh = new Mesh();
    Matrix4d worldToPlane = Util.getWorldToLocalXform(plane);

    List<Vertex> vlist = new ArrayList<>();
    for (Vertex vert : verts) {
      Point3d ptPlane = Util3D.xform(worldToPlane, vert.loc);
      // Mesh point ids are used as 1-based, so vlist is indexed by id - 1. If an id skips ahead,
      // slots are padded with null. For example, size 2 and id 4 adds three nulls, then sets slot
      // 4.
      int id = mesh.addPoint(ptPlane.x, ptPlane.y).id - 1;
      if(id == vlist.size()) {
        vlist.add(vert);
        continue;
      }
      // mesh has a different order not specified by IDs
      for(int i = vlist.size(); i <= id; i++) {
        vlist.add(null);
      }
      vlist.set(id, vert);
    }
    if(!mesh.triangulateConvexHull(0)) {
      return InvalidAttribInterp.INSTANCE;
    }

    // Indexed by triangle id - 1. Entries stay null for triangles with an out-of-range vertex
    // index or a degenerate shape (create returns null), and those nulls drive the fallback
    // search.
    Pair<BarycentricTriInterp3d, Object[]>[] ilist = new Pair[mesh.getTris().size()];
    int interpCount = 0;


    // Reused across triangles; it is only read after all three slots are filled for the current
    // triangle.
    Vertex[] verti = new Vertex[3];
    for (Mesh.Triangle tri : mesh.getTris()) {
      int triIndex = tri.id - 1;
      if (triIndex >= ilist.length) {
        continue;
      }
      boolean validInterp = true;
      Object[] dataTriList = new Object[3];
      for (int i = 0; i < 3; i++) {
        int vindex = tri.v[i].id - 1;
        if (vindex < 0 || vindex >= vlist.size()) {
          validInterp = false;
          break;
        }
        Vertex vertex = vlist.get(vindex);
        Object dataTri = vertex.faceAttribs.get(this);
        assert dataTri != null;
        if (dataTri == null) {
          validInterp = false;
          break;
        }
        dataTriList[i] = dataTri;
        verti[i] = vertex;
      }

      if (!validInterp) {
        continue;
      }

      BarycentricTriInterp3d interp = BarycentricTriInterp3d.create(verti[0].loc, verti[1].loc, verti[2].loc);
      if (interp == null) {
        continue;
      }

      ilist[triIndex] = new Pair<>(interp, dataTriList);
      interpCount++;
    }
    // With exactly one usable triangle that interpolator serves every point; otherwise the
    // Delaunay interpolator keeps the null entries for neighbour search.
    if (interpCount == 0) {
      return InvalidAttribInterp.INSTANCE;
    } else if (interpCount == 1) {
      Pair<BarycentricTriInterp3d, Object[]> first = Stream.of(ilist).filter(v -> v != null).findFirst().get();
      return new BasicFaceAttribInterp(first);
    }

    return new DelaunayFaceAttribInterp(worldToPlane, mesh, Arrays.asList(ilist));
  }


  public static class RefinementOptions {
    /**
     * A positive angle or a maxArea below Double.MAX_VALUE turns refinement on; areaOptions is
     * only passed through when it is on.
     */
    public final double minEdgeAngleDeg; // min angle between 3 points (h)
    public final double maxArea; // triangle max area
    public final int areaOptions;

    public RefinementOptions() {
      this(0, Double.MAX_VALUE, 0);
    }

    public RefinementOptions(double minEdgeAngleDeg, double maxArea, int areaOptions) {
      this.minEdgeAngleDeg = minEdgeAngleDeg;
      this.maxArea = maxArea;
      this.areaOptions = areaOptions;
    }

    public RefinementOptions(double maxArea, int areaOptions) {
      this(0, maxArea, areaOptions);
    }

    public RefinementOptions(double minEdgeAngleDeg) {
      this(minEdgeAngleDeg, Double.MAX_VALUE, 0);
    }

    boolean isRefinementEnabled() {
      // areaOptions alone does not enable refinement. For example, (0, Double.MAX_VALUE, 3)
      // reports disabled.
      return minEdgeAngleDeg > 0.0 || maxArea < Double.MAX_VALUE;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) {
        return true;
      }
      if (!(other instanceof RefinementOptions)) {
        return false;
      }
      RefinementOptions ro = (RefinementOptions) other;
      // All three fields are compared with ==, so doubles must match exactly.
      return minEdgeAngleDeg == ro.minEdgeAngleDeg
          && maxArea == ro.maxArea
          && areaOptions == ro.areaOptions;
    }

  }

  public static interface IFaceAttribInterp {
    boolean isValid();

    /**
     * Falls back to the interpolator's default when this is invalid or no triangle is found.
     * Otherwise the barycentric parameters and the three stored attributes, in triangle vertex
     * order, are passed on with unchecked casts to T.
     */
    default <T> T getNewAttributes(IAttribInterpolator<T> ainterp, Point3d pt) {
      if (!isValid()) {
        return ainterp.getDefault();
      }
      Pair<BarycentricTriInterp3d, Object[]> interp = getInterpolator(pt);
      if (interp == null) {
        return ainterp.getDefault();
      }
      double[] params = interp.v1.getParams(pt);
      Object[] givenAttrs = interp.v2;
      return ainterp.interpolate(interp.v1, params, (T) givenAttrs[0], (T) givenAttrs[1], (T) givenAttrs[2]);
    }

    Pair<BarycentricTriInterp3d, Object[]> getInterpolator(Point3d pt);
  }

  public static class InvalidAttribInterp implements IFaceAttribInterp {
    /**
     * Stateless, so one shared instance serves every face with too few attributed vertices or no
     * usable triangle.
     */
    public static final InvalidAttribInterp INSTANCE = new InvalidAttribInterp();

    @Override
    public boolean isValid() {
      return false;
    }

    @Override
    public Pair<BarycentricTriInterp3d, Object[]> getInterpolator(Point3d pt) {
      return null;
    }
  }

  public static class BasicFaceAttribInterp implements IFaceAttribInterp {

    private final Pair<BarycentricTriInterp3d, Object[]> d_interp;

    public BasicFaceAttribInterp(Pair<BarycentricTriInterp3d, Object[]> interp) {
      this.d_interp = interp;
    }

    /**
     * A degenerate triangle makes create return null, which leaves d_interp null and isValid
     * false.
     */
    public BasicFaceAttribInterp(Face f, Vertex v0, Vertex v1, Vertex v2) {
      BarycentricTriInterp3d interp = BarycentricTriInterp3d.create(v0.loc, v1.loc, v2.loc);
      if (interp == null) {
        this.d_interp = null;
        return;
      }
      Object[] attribs = {
          v0.getFaceAttrib(f),
          v1.getFaceAttrib(f),
          v2.getFaceAttrib(f)
      };
      this.d_interp = new Pair<>(interp, attribs);
    }

    @Override
    public boolean isValid() {
      return d_interp != null;
    }

    @Override
    public Pair<BarycentricTriInterp3d, Object[]> getInterpolator(Point3d pt) {
      return d_interp;
    }
  }

  public static class DelaunayFaceAttribInterp implements IFaceAttribInterp {

    private final Matrix4d worldToPlane;
    private final Mesh triangulation;
    private final List<Pair<BarycentricTriInterp3d, Object[]>> interps;

    DelaunayFaceAttribInterp(Matrix4d worldToPlane, Mesh triangulation, List<Pair<BarycentricTriInterp3d, Object[]>> interps) {
      this.worldToPlane = worldToPlane;
      this.triangulation = triangulation;
      this.interps = interps;
    }

    @Override
    public boolean isValid() {
      // Validity only needs the mesh; individual triangles may still lack an interpolator.
      return triangulation != null;
    }

    @Override
    public Pair<BarycentricTriInterp3d, Object[]> getInterpolator(Point3d worldPt) {
      // 1. xform world to plane point
      // 2. find the triangle containing the plane point
      Point3d planePt3d = new Point3d(worldPt);
      worldToPlane.transform(planePt3d);
      Point2d planePt = new Point2d(planePt3d.x, planePt3d.y);

      Triangle tri = triangulation.findTriangle(planePt);

      // shouldn't have an off-plane point
      assert tri != null;
      if (tri == null) {
        return null;
      }

      // Rejects triangle ids that have no slot in interps.
      if (tri.id <= 0 || tri.id > interps.size()) {
        return null;
      }

      Pair<BarycentricTriInterp3d, Object[]> origInterp = interps.get(tri.id - 1);
      if (origInterp != null) {
        return origInterp; // exact triangle (located on vertex etc)
      }
      // find nearby triangle (BFS over neighbors without an interpolator)

      double bestdsq = Double.MAX_VALUE;
      Pair<BarycentricTriInterp3d, Object[]> bestinterp = null;


      Deque<Triangle> queue = new ArrayDeque<>();
      Set<Triangle> checked = new IdentityHashSet<>();

      queue.addFirst(tri);
      checked.add(tri);
      while (!queue.isEmpty()) {
        Triangle cur = queue.removeFirst();

        // The walk starts on the edge v[2]→v[0], whose neighbour is tri[2], then moves to
        // v[0]→v[1] with tri[0], and then to v[1]→v[2] with tri[1].
        Mesh.Vertex v0 = cur.v[2];
        Triangle v0opp = cur.tri[2].tri;

        for (int i = 0; i < 3; i++) {
          // A negative id counts as having no interpolator, so that neighbour is queued like any
          // other.
          Pair<BarycentricTriInterp3d, Object[]> interp = v0opp.id < 0 ? null : interps.get(v0opp.id - 1);
          Mesh.Vertex v1 = cur.v[i];
          if (interp == null) {
            if (checked.add(v0opp)) {
              queue.addLast(v0opp);
            }
            v0 = v1;
            v0opp = cur.tri[i].tri;
            continue;
          }

          double dsqLine = Inter2D.distSqToNearestPtOnLineSeg(v0.pt.x, v0.pt.y, v1.pt.x, v1.pt.y, planePt.x, planePt.y);
          // A point exactly on a shared edge returns that neighbour at once. Neighbours with
          // interpolators are never expanded, so the search stays inside the region without
          // interpolators and returns null if it never reaches one.
          if (dsqLine == 0) {
            return interp; // on exact line
          } else if (dsqLine < bestdsq) {
            bestdsq = dsqLine;
            bestinterp = interp;
          }
          v0 = v1;
          v0opp = cur.tri[i].tri;
        }
      }
      return bestinterp;
    }
  }
}
