package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melvotra.geometry.AABox;
import melvotra.geometry.search.ITest;
import melvotra.util.LinkedIdentityHashMap;

/** Dumb linear geometry searcher */
class Model$ListSearcher<T extends AModelObj> implements Model$GeomSearcher<T> {
  /**
   * Keys are compared by identity, so distinct objects that are equal() stay separate entries.
   */
  private Map<T, AABox> d_boxCache = new LinkedIdentityHashMap<>();
  private AABox d_cachedBounds;

  private Model$ListSearcher() {}

  @Override public void add(T obj) {
    d_boxCache.put(obj, obj.getBounds());
    d_cachedBounds = null;
  }

  @Override public void remove(T obj) {
    d_boxCache.remove(obj);
    d_cachedBounds = null;
  }

  /**
   * The old box is removed before the current bounds are stored.
   */
  @Override public void update(T obj) {
    d_boxCache.remove(obj);
    d_boxCache.put(obj, obj.getBounds());
    d_cachedBounds = null;
  }

  @Override public void clear() {
    d_boxCache = new LinkedIdentityHashMap<>();
    d_cachedBounds = null;
  }

  @Override public List<T> find(ITest<AABox> test) {
    List<T> ret = new ArrayList<>();
    for (Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
      if (test.test(e.getValue()).positive) {
        ret.add(e.getKey());
      }
    }
    return ret;
  }

  @SuppressWarnings("unchecked") @Override public Model$GeomSearcher<T> clone(Map<T,T> remap)
  {
    Model$ListSearcher<T> ret;
    try {
      ret = (Model$ListSearcher<T>) super.clone();
    } catch (CloneNotSupportedException e) { return null; }
    
    // super.clone shares the map, so a new map keyed by the remapped objects is built; box objects
    // are shared, not copied.
    ret.d_boxCache = new LinkedIdentityHashMap<>(d_boxCache.size());
    for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
      ret.d_boxCache.put(remap.get(e.getKey()), e.getValue());
    }

    if (d_cachedBounds != null) ret.d_cachedBounds = (AABox) d_cachedBounds.clone();
    return ret;
  }

  @Override public AABox getBounds() {
    // Built lazily as the union of all boxes; any add, remove, update or clear resets it.
    if (d_cachedBounds == null) {
      d_cachedBounds = new AABox();
      for(AABox box : d_boxCache.values()) {
        d_cachedBounds.add(box);
      }
    }

    return d_cachedBounds;
  }
}
