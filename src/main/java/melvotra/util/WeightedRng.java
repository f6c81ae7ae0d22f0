/*
 * Draws a value at random with probability proportional to its weight. Running sums are built once
 * in the constructor, and each draw binary-searches them.
 */
package melvotra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Draws values at random, each with probability proportional to its weight.
 */
public class WeightedRng<T> {

	private final List<T> d_values;
	/** Running sums of the weights, in the order of d_values. */
	private final double[] d_cumulative;

	/** @param weights Non-negative weight of each value; their sum must be positive. */
	public WeightedRng(Map<T, Double> weights) {
		// The map's iteration order fixes the order of the running sums; for example, weights a=1
		// and b=3 give sums [1, 4]. A null weight fails unboxing with NullPointerException.
		d_values = new ArrayList<>(weights.size());
		d_cumulative = new double[weights.size()];
		double sum = 0;
		for (Map.Entry<T, Double> e : weights.entrySet()) {
			sum += e.getValue();
			d_cumulative[d_values.size()] = sum;
			d_values.add(e.getKey());
		}
	}

	public T nextValue(Random rand) {
		// r is uniform in [0, total). With sums [1, 4], r = 2.5 falls in b's range [1, 4). An
		// empty map makes this index -1 and throws.
		double r = rand.nextDouble() * d_cumulative[d_cumulative.length - 1];
		int i = Arrays.binarySearch(d_cumulative, r);
		// An exact hit on a running sum belongs to the next value; a miss gives the insertion point.
		i = i >= 0 ? i + 1 : -i - 1;
		// Skip zero-weight values, whose running sums equal their predecessor's.
		while (i < d_cumulative.length - 1 && d_cumulative[i] <= r)
			i++;
		// Clamped to the last value as a guard, so the result always comes from d_values.
		return d_values.get(Math.min(i, d_values.size() - 1));
	}
}
