/*
 * Holds one interval of an InfiniteUrn: an item paired with the cumulative weight of the items
 * before it. Because an entry compares directly against a Double, Arrays.binarySearch can find the
 * interval that holds a random draw.
 */
package melvotra.util.stat;

import java.io.Serializable;
import java.util.Objects;

class InfiniteUrnEntry<T> implements Serializable, Comparable<Double> {
   
   private static final long serialVersionUID = 1L;
   
   /** The cumulative-previous total */
   public final double f;

   public final T val;
   
   public InfiniteUrnEntry(double f, T val) {
      this.f = f;
      this.val = val;
   }
   
   @Override public int compareTo(Double o) {
      return Double.compare(this.f, o);
   }
   
   /**
    * Two entries are equal only when both their item and their exact start position match.
    */
   @Override public boolean equals(Object o) {
      return o == this || (o instanceof InfiniteUrnEntry && 
         Objects.equals(((InfiniteUrnEntry<?>)o).val, val) && ((InfiniteUrnEntry<?>)o).f == f);
   }
   
   @Override public int hashCode() {
      return 0x34AF938 ^ (Double.hashCode(f) + Objects.hashCode(val));
   }
}
