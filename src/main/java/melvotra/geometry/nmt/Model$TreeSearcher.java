package melvotra.geometry.nmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melvotra.geometry.AABox;
import melvotra.geometry.RTree;
import melvotra.geometry.search.CollResult;
import melvotra.geometry.search.ITest;

/** Uses RTree; used when big num of objs */
class Model$TreeSearcher<T extends AModelObj> implements Model$GeomSearcher<T> {
  /**
   * All work goes to the tree; unlike the other searchers, no box cache or cached bounds are kept.
   */
  private RTree<T> d_searchTree = new RTree<>();

  @Override public void add(T obj) { d_searchTree.insert(obj.getBounds(), obj); }

  @Override public void remove(T obj) { d_searchTree.remove(obj); }

  /**
   * The old entry is dropped before the new bounds are inserted.
   */
  @Override public void update(T obj) {
    // cannot update RTree atomically here, must just erase + reinsert
    d_searchTree.remove(obj);
    d_searchTree.insert(obj.getBounds(), obj);
  }

  @Override public void clear() { d_searchTree.clear(); }

  @Override public List<T> find(ITest<AABox> test) {
    List<T> ret = new ArrayList<>();
    d_searchTree.find(test, new CollResult<T>(ret));
    return ret;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Model$GeomSearcher<T> clone(Map<T,T> remap) {
    Model$TreeSearcher<T> ret;
    try {
      ret = (Model$TreeSearcher<T>) super.clone();
    } catch (CloneNotSupportedException e) { return null; }

    // super.clone copies only the reference, so the clone gets its own remapped tree here.
    ret.d_searchTree = this.d_searchTree.clone(remap);

    return ret;
  }

  @Override public AABox getBounds() {
    return d_searchTree.getBoundingBox();
  }
}
