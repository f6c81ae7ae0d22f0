/*
 * Specialises ARTree to float-precision AABoxf bounds. It offers the same getBoundingBox and typed
 * clone as the double version, and the clone keeps the min and max fill of the source tree.
 */
package melvotra.geometry;

import java.util.Map;

public class RTreef<T> extends ARTree<T, AABoxf> {

   private static final long serialVersionUID = -2225920220736907030L;
   private static final double VOL_EPS = 2.220446049250313e-16;

   @Deprecated
   public static interface ITest extends ARTree.ITest<AABoxf> {
   }

   public RTreef() {
      super();
   }

   public RTreef(int minFill, int maxFill) {
      super(minFill, maxFill);
   }

   public AABoxf getBoundingBox() {
      AABoxf boundingBox = new AABoxf();
      super.getBoundingBox(boundingBox);
      return boundingBox;
   }

   /**
    * The fill limits are copied first so the cloned tree splits nodes the same way.
    */
   public RTreef<T> clone(Map<T, T> objMap) {
      RTreef<T> rtree = new RTreef<>(getMinFill(), getMaxFill());
      super.clone(rtree, objMap);
      return rtree;
   }

}
