package melvotra.util.stat;

import java.util.Collection;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.jscience.physics.units.Unit;

/** 
 * A lottery-like distribution over items. 
 * 
 * Items can be retrieved from the Urn via one of the sampling functions.
 */
public interface IUrn<T> extends IDistributedVal<T> {
   /**
    * Copies the contents of the Urn to a different collection type.
    * <p>
    * This will copy each unique item exactly once. To copy duplicates, use forEach.
    * <p>
    * Implementations should directly add the unique objects to the output Collector.
    * This Collector might be a method output, a constructor parameter, or a new object.
    */
   void getUnique(Collection<? super T> output);
   
   /**
    * Copies the contents of the Urn to a different collection type.
    * <p>
    * This will copy each unique item exactly once. To copy duplicates, use forEach.
    * <p>
    * Example: {@code URN.getUnique(ArrayList.class)}
    */
   default <C extends Collection<T>> C getUnique(Class<C> cls) {
      C c = null;
      try {
         // Needs a no-argument constructor that newInstance can reach; c keeps the filled
         // collection for the return.
         Collection<T> eC = c = cls.getDeclaredConstructor().newInstance();
         getUnique(eC);
      } catch (Throwable ex) { 
         // This also catches anything getUnique throws. With assertions on, it surfaces as a bare
         // AssertionError; otherwise it is wrapped as a RuntimeException with its cause.
         if (!IUrnAssertions.assertionsOff) throw new AssertionError(); 
         throw new RuntimeException(ex);
      }
      assert c != null;
      return c;
   }
   
   /** Get a stream of distinct item values. */
   public Stream<T> stream();
   
   /** Whether this urn has no balls (items). */
   public boolean isEmpty();
   
   /** Iterate over the distinct items one time each. */
   default Set<T> getUnique() {
      // Each distinct item appears once, as a key of the map getWeights builds.
      return getWeights().keySet();
   }
   
   /** Iterate over the balls. */
   default void forEach(Consumer<T> a) {
      stream().forEach(a);
   }
   
   /**
    * Returns a representation of the urn where all weights are specified and positive.
    * <p>
    * In case multiple weights would be assigned for the same item they are summed.
    */
   public Map<T, Double> getWeights();
   
   /** Returns a value, sampled from this distribution (but not consuming it). */
   @Override
   public T getValue(Random r);
   
   /** Returns a sampler which will sample items from the urn according to their nominal weights. */
   public IUrnSampler<T> getSampler(Random r);

   @Override
   default String format(UnaryOperator<Unit> unitConverter) {
      // Null items print as an empty string. The unit converter is not used.
      return format2((T item) -> item == null ? "" : item.toString());
   }
   
   public String format2(Function<T, String> f);
}
