package melvotra.geometry.nmt;

import java.util.List;
import java.util.Map;

import melvotra.geometry.AABox;
import melvotra.geometry.search.ITest;

interface Model$GeomSearcher<T extends AModelObj> extends Cloneable
{
  void add(T obj);
  void remove(T obj);
  /**
   * Call after an object's bounds change so its stored box is replaced.
   */
  void update(T obj);
  void clear();
  List<T> find(ITest<AABox> predicate);
  /**
   * remap maps each stored object to its copy in the cloned model.
   */
  Model$GeomSearcher<T> clone(Map<T,T> remap);
  AABox getBounds();
}
