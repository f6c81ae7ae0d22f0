package melvotra.geometry.nmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/** Simple group collection with collections of each subcomponent */
public class Model$Group implements Serializable, Cloneable {
  static final long serialVersionUID = 1;
  /** ID of this group */
  public final int id;

  /** all faces of this Group, if any */ public final Collection<Face> faces;
  /** all edges of this Group, if any */ public final Collection<Edge> edges;
  /** all verts of this Group, if any */ public final Collection<Vertex> verts;

  /**
   * collClass needs a no-arg constructor; otherwise each of the three collections falls back to an
   * ArrayList.
   */
  public Model$Group(int id, Class<? extends Collection> collClass) {
    this.id = id;
    faces = newCollection(collClass);
    edges = newCollection(collClass);
    verts = newCollection(collClass);
  }

  private static <T> Collection<T> newCollection(Class<? extends Collection> cl) {
    try {
      return (Collection) cl.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return new ArrayList<>(); // fall back if the collection class cannot be instantiated
    }
  }

  /** Adds (unordered) model object to appropriate member collection */
  public void add(AModelObj o) {
    // Objects that are not a Vertex, Edge or Face are silently ignored.
    if (o instanceof Vertex) verts.add((Vertex) o);
    else if (o instanceof Edge) edges.add((Edge) o);
    else if (o instanceof Face) faces.add((Face) o);
  }

  /** Clears all member collections */
  public void clear() {
    faces.clear();
    edges.clear();
    verts.clear();
  }

  /** returns true if this group has no objs */
  public boolean isEmpty() {
    return faces.isEmpty() && edges.isEmpty() && verts.isEmpty();
  }
}
