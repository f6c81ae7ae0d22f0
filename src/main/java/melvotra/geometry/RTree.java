/*
 * Specialises the generic ARTree to double-precision AABox bounds. It adds a getBoundingBox that
 * returns a fresh box filled by the base class. It also adds a typed clone that keeps the same
 * fill limits and passes the object map through to the base copy.
 */
package melvotra.geometry;

import java.io.Serializable;
import java.util.Map;

public class RTree<T> extends ARTree<T, AABox> implements Serializable {
   
   private static final long serialVersionUID = -1731202112810510243L;
   private static final double VOL_EPS = 2.220446049250313e-16;


   @Deprecated
   public static interface IRTreeTest extends ARTree.ITest<AABox> {
   }
   
   public RTree() {
      super();
   }
   
   public RTree(int minFill, int maxFill) {
      super(minFill, maxFill);
   }
   
   public AABox getBoundingBox() {
      AABox boundingBox = new AABox();
      super.getBoundingBox(boundingBox);
      return boundingBox;
   }

   /**
    * The new tree takes this tree's min and max fill before ARTree.clone fills it, so its node
    * sizing matches the source.
    */
   public RTree<T> clone(Map<T, T> objMap) {
      RTree<T> rtree = new RTree<>(getMinFill(), getMaxFill());
      super.clone(rtree, objMap);
      return rtree;
   }

}
