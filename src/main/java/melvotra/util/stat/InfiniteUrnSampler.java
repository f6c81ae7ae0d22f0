package melvotra.util.stat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import melvotra.util.theUtil;

/**
 * A nondestructive sampler composed of an infinite array that has its subranges expanded arbitrarily to fill the space.
 * <p>
 * For example, an urn with balls AA of total probability 0.6 and BB of total probability 0.4.
 * This can be sampled infinitely, yielding AA at approximately 60% chance and BB at 40% chance.
 * While as a random process this can yield any number in [0, +infinity] for the number of times one 
 *  or the other is sampled consecutively, each of those possibilities has a +0 chance of occurring.
 *
 */
public class InfiniteUrnSampler<T> implements IUrnSampler<T> {
   
   /** From highest to lowest weight. */
   private final Object[] d_balls;
   /** Same indexes as d_balls - weight relative to the smallest weight. */
   private final double[] d_desiredCounts;
   /** Same indexes as d_balls - the number of times in a row the value has been sampled. */
   private final int[] d_counts;
   /** The current index in the list, i.e. sampling ball #???. */
   private int d_samplingIndex; 
   /**
    * The sample that the next sampleNext call hands out.
    */
   private T d_currBall;
   /** Current amount determiining when the next ball will be sampled. */
   private final double[] d_roundingErrors;
   /** A lookup table so d_desiredCounts doesn't need to be divided multiple times. */
   private final double[] d_ratios;
   
   public InfiniteUrnSampler(Map<T, Double> weights, Random rng) {
      final List<Entry<T, Double>> w = new ArrayList<>(weights.entrySet());
      
      // Sort the values descending.
      Collections.sort(w, new Comparator<Entry<T, Double>>() {
         @Override
         public int compare(Entry<T, Double> a, Entry<T, Double> b) {
            return b.getValue().compareTo(a.getValue());
         }
      });
      
      // Normalize by the smallest weight
      final double u = !w.isEmpty() ? w.get(w.size() - 1).getValue() : Double.POSITIVE_INFINITY;
      
      d_balls = new Object[w.size()];
      d_desiredCounts = new double[w.size()];
      // One slot fewer than balls, because the lightest ball has no lighter neighbour.
      d_roundingErrors = new double[w.size() - 1];
      d_ratios = new double[w.size() - 1];
      
      for (int e = 0, sz = w.size(); e < sz; ++e) {
         final Entry<T, Double> ball = w.get(e);
         
         d_balls[e] = ball.getKey();
         d_desiredCounts[e] = ball.getValue() / u;
         // How many of ball e-1 come per ball e: 6/3/1 gives ratios 2 and 3.
         if (e > 0) 
            d_ratios[e - 1] = d_desiredCounts[e - 1] / d_desiredCounts[e];
      }
      
      d_counts = new int[w.size()];
      
      Arrays.fill(d_counts, 0);
      
      // Sets the first current sample; this first call returns null.
      sampleNext(); // kickstart to assign the first value
   }
   
   @Override public T getCurrentSample() {
      return d_currBall;
   }
   
   /**
    * Balls are interleaved deterministically. Ratios 2 and 3 give A A B A A B A A B C, then
    * repeat.
    */
   @Override public T sampleNext() {
      // Returns the sample that was current before this call
      T r = d_currBall;
      
      while (true) {
         
         final int c = d_counts[d_samplingIndex];
         
         final int count = d_samplingIndex < d_ratios.length ? 
            (int)Math.round(d_ratios[d_samplingIndex]) : 1;
         
         // Initial rounding
         if (c == 0 && d_samplingIndex < d_roundingErrors.length) 
            d_roundingErrors[d_samplingIndex] += 
               d_ratios[d_samplingIndex] - count;
         
         int dS = 0;
         // Floor for positive values and ceil otherwise truncates toward zero. Ratio 2.5 rounds to
         // 3, the error reaches -1 every second run, and runs alternate 3 and 2.
         if (d_samplingIndex < d_roundingErrors.length) 
            dS = theUtil.gt0(d_roundingErrors[d_samplingIndex], 0.0) ? 
               (int)Math.floor(d_roundingErrors[d_samplingIndex]) :
               (int)Math.ceil(d_roundingErrors[d_samplingIndex]);
               
         // counts corrected for error correction
         final int cEff = count + dS;
         
         if (c < cEff) {
            d_currBall = (T)d_balls[d_samplingIndex];
            d_counts[d_samplingIndex]++;
            // While more of this ball are still due, restart at the heaviest ball and clear the
            // counts above it.
            if (c + 1 < cEff) {
               for (int e = 0; e < d_samplingIndex; ++e)
                  d_counts[e] = 0;
               d_samplingIndex = 0;
            }
            break;
         }
         
         // The corrected run is finished, so the whole step it used is taken back out of the
         // error.
         if (c == cEff && d_samplingIndex < d_roundingErrors.length) 
            d_roundingErrors[d_samplingIndex] -= dS;
         
         // Move down to next bin
         if (d_samplingIndex < d_balls.length - 1) {
            ++d_samplingIndex;
         }
         // Loop back to top
         else {
            // Every ball has finished its run, so a new cycle starts.
            Arrays.fill(d_counts, 0);
            d_samplingIndex = 0;
         }
      }
      
      return r;
   }

}
