package melvotra.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melvotra.geometry.IParametric3D;
import melvotra.util.LinkedIdentityHashSet;
import melvotra.util.theUtil;

/**
 * A list of {@link EdgeUse edge uses} that forms a loop of edges, or a single vertex (such as for a hole that is
 * degenerate to a vertex).
 */
public class FaceLoop implements Serializable, Iterable<Vertex> {
  static final long serialVersionUID = 1;

  /* list of edges in loop. Empty when loop is only a Vertex */
  public final ArrayList<EdgeUse> edges;
  /* only non-null when loop is a Vertex */
  public Vertex vert = null;

  public FaceLoop() {
    edges = new ArrayList<>();
  }

  public FaceLoop(int capacity) {
    edges = new ArrayList<>(capacity);
  }

  /**
   * The given list is kept as the loop's own list, not copied, so later changes by the caller show
   * up here.
   */
  public FaceLoop(ArrayList<EdgeUse> edges) {
    this.edges = edges;
  }

  /** Flips orientation of loop; does not reorder list of Faces or geometry (including reversing ortho/plane) */
  public void flipOrient() {
    // Builds the reversed list first, then refills the final field; uses are traversed backwards
    // with orient negated, so (A,+),(B,+) becomes (B,-),(A,-). New EdgeUse objects are made, so
    // the old uses are left unchanged.
    ArrayList<EdgeUse> newEdges = new ArrayList<EdgeUse>(edges.size());
    for (int i = edges.size() - 1 ; i >= 0 ; --i) {
      final EdgeUse eu = edges.get(i);
      newEdges.add(new EdgeUse(eu.edge, !eu.orient));
    }
    edges.clear();
    edges.addAll(newEdges);
  }

  /** @return order list of edge geometry */
  public List<IParametric3D> getCurves() {
    List<IParametric3D> ret = new ArrayList<>(edges.size());
    for (EdgeUse eu : edges) ret.add(eu.curve());
    return ret;
  }

  /**
   * returns a collection of vertices that forms outer boundary of this loop
   * <p>for simple multi-Edge loops, will be ordered set of the Edge end Vertices, without duplicates
   * <p>for degenerate loop (single point) will be single vertex
   */
  public Collection<Vertex> getVerts() {
    // degenerate to point case
    if (vert != null) return Arrays.asList(vert);

    // normal multi-edge loop... make set of all Edge ends, in order
    Set<Vertex> vs = new LinkedIdentityHashSet<>();
    // Reads the use's start/end, following its direction; a vertex shared by neighbouring
    // edges is kept only once, compared by identity.
    for (EdgeUse eu : edges) {
      vs.add(eu.v1());
      vs.add(eu.v2());
    }
    return vs;
  }

  /** lists all Vertices associated with a FaceLoop (start/end pair of each EdgeUse), skipping consecutive repeats */
  @Override
  public Iterator<Vertex> iterator() {
    if (vert != null) return Collections.singleton(vert).iterator();

    final Iterator<Vertex> baseIt = theUtil
        .flatMap(edges, eu -> Arrays.asList(eu.v1(), eu.v2())) // generate pairs of vertices
        .iterator(); // then just filter out consecutives

    return new Iterator<Vertex>() {
      private Vertex d_prev = null;

      @Override
      public boolean hasNext() {
        return baseIt.hasNext();
      }

      @Override
      public Vertex next() {
        // Skips only consecutive repeats; for uses (a,b),(b,c),(c,a) this yields a,b,c,a, with the
        // closing vertex repeated.
        Vertex ret;
        do {
          ret = baseIt.next();
        } while (ret == d_prev && baseIt.hasNext()); // (keep going until next new item, or end)
        d_prev = ret;
        return ret;
      }
    };
  }

  /** health check for this loop; always passes */
  public boolean isValid() {
    return true;
  }

  /**
   * Vertex and edge uses are remapped through map; the assert only runs when assertions are
   * enabled.
   */
  public FaceLoop clone(CloneMap map) {
    FaceLoop n = new FaceLoop();

    // remap vertex if loop is a vertex
    if (this.vert != null) {
      n.vert = map.get(this.vert);
      assert n.vert != null;
    }

    for (EdgeUse eu : this.edges)
      n.edges.add(eu.clone(map));
    return n;
  }

  /** Adds face to all Edges in this loop */
  public void addFace(Face f) {
    // A vertex loop has no edges, so the face is recorded on the vertex itself.
    if (vert != null) vert.face = f;
    else for (EdgeUse eu : edges) eu.edge.addFace(f);
  }

  /** removes Face from all Edges in this loop */
  public void removeFace(Face f) {
    if (vert != null) vert.face = null;
    else for (EdgeUse eu : edges) eu.edge.faces.remove(f);
  }

  /** true if not self-contained, i.e. some edge is used less than twice */
  public boolean isOpen() {

    // vertex loop is never open
    if (vert != null) return false;

    // Counts by identity; an edge used only once makes the loop open. An empty edge list returns
    // false.
    Map<Edge, Integer> counts = new IdentityHashMap<>();

    for (EdgeUse eu : edges) {
      Integer c = counts.get(eu.edge);
      if (c == null) counts.put(eu.edge, 1);
      else counts.put(eu.edge, c + 1);
    }

    for (Integer i : counts.values()) {
      if (i < 2) return true;
    }

    return false;
  }

  @Override
  public String toString() {
    // Joins the loop's own vertex iteration, so the same consecutive-repeat skipping applies.
    return '[' + String.join(", ",() -> new Iterator<CharSequence>() {
      private Iterator<Vertex> it = FaceLoop.this.iterator();
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public CharSequence next() {
        return it.next().toString();
      }
    }) + ']';
  }

}
