package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melvotra.geometry.AABox;
import melvotra.geometry.RTree;
import melvotra.geometry.search.CollResult;
import melvotra.geometry.search.ITest;
import melvotra.util.LinkedIdentityHashMap;

/**
 * CrossoverSearcher uses a linear pass over a list of out-of-date bounding boxes, then once
 * size crosses threshold, inserts all into a tree and forwards requests there.
 * Reverses process and goes back to linear scan if tree size drops below threshold.
 */
class Model$CrossoverSearcher<T extends AModelObj> implements Model$GeomSearcher<T> {
  /**
   * At 30 entries the boxes move into the tree; removals switch back when the tree count falls to
   * 29.
   */
  private static final int CROSSOVER = 30;

  private RTree<T> d_searchTree;
  /**
   * Used only in list mode; every mutation resets it, and tree mode asks the tree for bounds.
   */
  private AABox d_cachedBounds;
  // Used only if size < CROSSOVER
  private Map<T, AABox> d_boxCache = new LinkedIdentityHashMap<>();

  private Model$CrossoverSearcher() {}

  @Override public void add(T obj) {
    // Exactly one of d_boxCache and d_searchTree is non-null at any time; each branch relies on
    // this.
    if (d_boxCache != null) {
      // small size & cache
      d_boxCache.put(obj, obj.getBounds());
      // Checked with == after every add; because the cache is nulled here, the tree is built only
      // once per crossing.
      if (d_boxCache.size() == CROSSOVER) {
        // at crossover point, build tree
        d_searchTree = new RTree<>();
        for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
          d_searchTree.insert(e.getValue(), e.getKey());
        }
        d_boxCache = null;
      }
    } else {
      // big size & no cache
      d_searchTree.insert(obj.getBounds(), obj);
    }
    d_cachedBounds = null;
  }

  @Override public void remove(T obj) {
    if (d_searchTree != null) {
      // big size & no cache
      d_searchTree.remove(obj);
      // check if past crossover
      if (d_searchTree.count() == CROSSOVER - 1) {
        // go back to cached boxes... save old search tree boxes
        d_boxCache = d_searchTree.getCachedBounds();
        // The removed object is dropped from the returned boxes as well, so it is not carried back
        // into list mode.
        d_boxCache.remove(obj);
        d_searchTree = null;
      }
    } else {
      // small size & cache
      d_boxCache.remove(obj);
    }
    d_cachedBounds = null;
  }

  @Override public void update(T obj) {
    if (d_searchTree != null) {
      // big size & no cache
      // cannot update RTree atomically here, must just erase + reinsert
      d_searchTree.remove(obj);
      d_searchTree.insert(obj.getBounds(), obj);
    } else {
      // small size & cache
      d_boxCache.remove(obj);
      d_boxCache.put(obj, obj.getBounds());
    }
    d_cachedBounds = null;
  }

  @Override public void clear() {
    // could try to reuse cache/tree, but edge case anyways
    d_boxCache = new LinkedIdentityHashMap<>();
    d_searchTree = null;
    d_cachedBounds = null;
  }

  @Override public List<T> find(ITest<AABox> test) {
    List<T> ret = new ArrayList<>();
    if (d_searchTree != null) {
      // big size & no cache
      d_searchTree.find(test, new CollResult<T>(ret));
    } else {
      // small size & cache
      for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
        if (test.test(e.getValue()).positive) { ret.add(e.getKey()); }
      }
    }
    return ret;
  }

  /**
   * super.clone shares every field, so the cache or tree is replaced here; remap must map every
   * stored key, and boxes are shared, not copied.
   */
  @SuppressWarnings("unchecked") @Override public Model$GeomSearcher<T> clone(Map<T,T> remap) {
    Model$CrossoverSearcher<T> ret;
    try {
      ret = (Model$CrossoverSearcher<T>) super.clone();
    } catch (CloneNotSupportedException e) { return null; }

    // handle tree
    if (d_boxCache != null) {
      ret.d_boxCache = new LinkedIdentityHashMap<>(d_boxCache.size());
      for(Map.Entry<T, AABox> e : d_boxCache.entrySet()) {
        ret.d_boxCache.put(remap.get(e.getKey()), e.getValue());
      }
    } else {
      ret.d_searchTree = this.d_searchTree.clone(remap);
    }

    // handle caches
    if (d_cachedBounds != null) ret.d_cachedBounds = (AABox) this.d_cachedBounds.clone();

    return ret;
  }

  @Override public AABox getBounds() {
    if (d_searchTree != null) {
      return d_searchTree.getBoundingBox();
    } else {
      if (d_cachedBounds == null) {
        d_cachedBounds = new AABox();
        for (AABox b : d_boxCache.values()) {
          d_cachedBounds.add(b);
        }
      }
      return d_cachedBounds;
    }
  }
}
