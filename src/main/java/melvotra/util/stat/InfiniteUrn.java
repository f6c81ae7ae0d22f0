package melvotra.util.stat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jscience.physics.units.NonSI;

import melvotra.Intl;
import melvotra.util.Global;
import melvotra.util.ICyclicSurrogate;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.Pair;
import melvotra.util.UnorderedPair;
import melvotra.util.theUtil;

/**
 * A lottery-like distribution over items. 
 * 
 * <p>An infinite urn has a continuous infinity of balls - the probability of getting any one is zero.
 * <p>Instead, you can only range over subintervals of the unit interval with nonzero chances, e.g. "25-33%".
 * 
 * @see Urn
 */
public class InfiniteUrn<T> implements Serializable, ICyclicSurrogate, IUrn<T> {
   
   private static final long serialVersionUID = 1L;
   
   /**
    * Sorted by ascending cumulative start f. Entry i covers [f_i, f_(i+1)), and the last entry
    * runs up to 1; getValue's binary search relies on this order.
    */
   private InfiniteUrnEntry<T>[] d_ballWeights;
   
   public InfiniteUrn(Map<T, Double> weights) {
      d_ballWeights = init(weights);
   }
   
   /**
    * Each entry stores the total of the weights before it, in map iteration order: {A=0.25,
    * B=0.75} gives starts 0 and 0.25.
    */
   private static <T> InfiniteUrnEntry<T>[] init(Map<T, Double> weights) {
      @SuppressWarnings("unchecked") final InfiniteUrnEntry<T>[] w = 
         new InfiniteUrnEntry[weights.size()];
      int e = 0;
      double f = 0;
      for (Entry<T, Double> weight : weights.entrySet()) {
         // Items with zero or negative weight get no entry at all.
         if (weight.getValue() <= 0) continue;
         w[e++] = new InfiniteUrnEntry<>(f, weight.getKey());
         f += weight.getValue();
      }
      
      // Trimmed only when some weights were skipped.
      @SuppressWarnings("unchecked") final InfiniteUrnEntry<T>[] ww = 
         e < weights.size() ? Arrays.copyOf(w, e) : w;
      
      // Checked only with assertions on. A sum other than 1 shows up in the last entry's width,
      // since getWeights measures it up to 1.
      assert theUtil.eq(f, 1, 1e-06) : 
         String.format("The sum of the positive weights of a %s must add to 1.", "InfiniteUrn");
      
      return ww;
   }
   
   /**
    * Make a "uniformly weighted" urn.
    */
   public InfiniteUrn(T... balls) {
      this(toUniformWeights(balls)); 
   }
   
   private static <T> Map<T, Double> toUniformWeights(T[] balls) {
      // An empty array is rejected only with assertions on.
      assert balls.length > 0;
      
      // Identity map: only the same reference merges. Balls (A, A, B) give A=2/3 and B=1/3; equal
      // but distinct objects stay separate.
      final Map<T, Double> w = new LinkedIdentityHashMap<>(balls.length);
      
      final double f = 1.0 / balls.length;
      final BiFunction<Double, Double, Double> sum = Double::sum;
      
      for (T ball : balls) 
         w.merge(ball, f, sum);

      return w;
   }
   
   /**
    * Make a Nonconstant urn.
    * 
    * @param b The first ball
    * @param w The weight for the first ball
    * @param wb Zero or more alternating pairs of balls and weights.
    */
   public InfiniteUrn(T b, double w, Object... wb) {
      this(toWeights(b, w, wb));
   }
   
   @SuppressWarnings({ "unchecked", "rawtypes" })
   private static <T> Map<T, Double> toWeights(T b, double w, Object... wb) {
      // Trailing arguments must alternate ball and Double weight. Weights for a repeated reference
      // are summed.
      assert wb.length % 2 == 0;
      final Map<T, Double> weights = new LinkedIdentityHashMap<>();
      weights.put(b, w);
      
      final BiFunction<Double, Double, Double> sum = Double::sum;
      for (int iWb = 0; iWb < wb.length; iWb += 2) {
         weights.merge((T)wb[iWb], (Double)wb[iWb+1], sum);
      }
      
      return weights;
   }
   
   /**
    * Drops any 0-valued weights from this urn.
    * @return This instance, if applicable, or a new, smaller Urn.
    */
   public IUrn<T> fixZeroWeights() {
      final List<Pair<T, Double>> weights = new ArrayList<>();
      
      for (Entry<T, Double> x : getWeights().entrySet()) {
         if (x.getValue() != 0) 
            weights.add(new Pair<>(x.getKey(), x.getValue()));
      }

      // The weights are collected into an identity map that keeps their order, so the remaining
      // intervals keep their order and widths.
      final InfiniteUrnEntry<T>[] fixedWeights = 
         init(weights.stream().collect(Collectors.toMap(w -> w.v1, w -> w.v2, Double::sum,
            () -> new LinkedIdentityHashMap<T, Double>())));

      // This urn is changed even when a different urn is returned.
      d_ballWeights = fixedWeights;
      
      // No items left gives an empty Urn, and one item a single-ball Urn; otherwise this urn is
      // returned.
      return weights.isEmpty() ? new Urn<>() : weights.size() == 1 ? 
         new Urn<>(weights.iterator().next().v1) : this;
   }
   
   @Override public int hashCode() {
      // Built from the same weight map equals compares, so equal urns hash alike.
      return 0x5987FA ^ getWeights().hashCode();
   }
   
   @Override public boolean equals(Object other) {
      return other == this || (other instanceof InfiniteUrn && 
         ((InfiniteUrn<?>)other).getWeights().equals(getWeights()));
   }
   
   @Override public boolean cyclicEquals(Object o, HashSet<UnorderedPair<Object, Object>> overlap) {
      if (o == this) return true;
      if (o == null || !o.getClass().equals(getClass())) return false;
      InfiniteUrn<?> other = (InfiniteUrn<?>)o;
      if (d_ballWeights.length != other.d_ballWeights.length) return false;

      // Each item is matched with theUtil.equal and the shared overlap set; its weight must then
      // match exactly. Weights, not cumulative starts, so that the order of the items does not
      // matter, as in equals.
      final Map<T, Double> weights = getWeights();
      final Map<?, Double> otherWeights = other.getWeights();
      for (final InfiniteUrnEntry<T> x : d_ballWeights) {
         Optional<?> found = Stream.of(other.d_ballWeights).filter(
            y -> theUtil.equal(x.val, y.val, overlap)).findFirst();
         if (found.isEmpty()) 
            return false;
         final double yWeight = otherWeights.get(((InfiniteUrnEntry<?>)found.get()).val);
         if (weights.get(x.val) != yWeight) 
            return false;
      }
      
      return true;
   }
   
   /**
    * With one entry, every draw yields the same item.
    */
   @Override public boolean isConstant() { return d_ballWeights.length == 1; }
   
   /** Removes the "infinite" aspect by dividing it into unitary discrete "balls". */
   public Urn<T> distribute(int count) {
      final Map<T, Double> w = getWeights();
      
      final List<Entry<T, Double>> entries = new ArrayList<>(w.entrySet());
      
      Collections.sort(entries, new Comparator<Entry<T, Double>>() {
         @Override public int compare(Entry<T, Double> a, Entry<T, Double> b) {
            return Double.compare(b.getValue(), a.getValue());
         }
      });
      
      List<T> b = new ArrayList<>(count);

      int remaining = count;
      
      // First pass to get all integer values
      for (final Entry<T, Double> x : entries) {
         // Every item gets at least one ball while balls remain. Once count is used up, the
         // lighter items get none: 0.6/0.4 with count 1 yields only the first item.
         int c = (int)Math.round(x.getValue() * count);
         if (c > remaining) c = remaining;
         else if (c == 0) c = 1;
         for (int i = 0; i < c; i++) b.add(x.getKey());
         remaining -= c;
         if (remaining <= 0) break;
      }
      
      // Second pass to put any remainder onto the heaviest item
      for (int i = 0; i < remaining; i++) b.add(entries.get(0).getKey());
      
      assert b.size() == count;
      
      return new Urn<>(b);
   }
   
   @Override public void forEach(Consumer<T> a) {
      // One call per distinct item, regardless of weight.
      for (InfiniteUrnEntry<T> x: d_ballWeights) a.accept(x.val);
   }
   
   @Override public Stream<T> stream() {
      return Stream.of(d_ballWeights).map(a -> a.val);
   }
   
   @Override public boolean isEmpty() {
      return d_ballWeights.length == 0;
   }
   
   @Override public void getUnique(Collection<? super T> output) {
      for (InfiniteUrnEntry<T> x: d_ballWeights) output.add(x.val);
   }
   
   @Override public Map<T, Double> getWeights() {
      Map<T, Double> w = new LinkedIdentityHashMap<>();
      for (int e = 0; e < d_ballWeights.length; e++) {
         InfiniteUrnEntry<T> weight = d_ballWeights[e];
         // Width is the next start minus this one, and the last runs to 1. Starts 0 and 0.25 give
         // 0.25 and 0.75.
         double f = (e < d_ballWeights.length - 1 ? d_ballWeights[e+1].f : 1) - weight.f;
         w.put(weight.val, f);
      }
      return w;
   }
   
   @Override public T getValue(Random r) {
      double x = r.nextDouble();
      // Arrays.binarySearch calls each entry's compareTo(Double), so the sampled number is the
      // search key.
      int i = Arrays.binarySearch(d_ballWeights, Double.valueOf(x));
      if (i < 0) {
         // A miss returns -(insertion point) - 1, so this picks the entry starting just below x.
         // With starts 0 and 0.25, x=0.4 gives -3, so i=1.
         i = - i - 2;
         if (i < 0) i = 0;
      }
      return d_ballWeights[i].val;
   }
   
   @Override public IUrnSampler<T> getSampler(Random r) {
      // The sampler works from widths, not cumulative starts.
      return new InfiniteUrnSampler<>(getWeights(), r);
   }

   @Override
   public String format2(Function<T, String> f) {
      if (d_ballWeights.length == 0)
         return Intl.intl("<none>");
      
      StringBuilder buf = new StringBuilder();
      
      boolean more = d_ballWeights.length > 1;
      
      if (more) buf.append('[');
      
      InfiniteUrnEntry<T> b = d_ballWeights[0];
      
      buf.append(f.apply(b.val));
      
      if (more) {
         buf.append('=');
         // The first ball's weight is the distance to the next cumulative total
         buf.append(Global.format((d_ballWeights[1].f - b.f) * 100, NonSI.PERCENT, 1));
         buf.append(", ...");
      }
      
      if (more) buf.append(']');
      
      return buf.toString();
   }
   
   @Override public String toString() {
      return getWeights().toString();
   }
}
