/*
 * Builds and converts urns and summarizes their contents. newUrn picks a finite or infinite urn
 * depending on whether the weights are equal, makeFinite and makeInfinite convert between the two
 * forms, and getDominant and getUrnStats read an urn's weights and values.
 */
package melvotra.util.stat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jscience.physics.units.Unit;

import melvotra.units.UnitDouble;
import melvotra.util.theUtil;

public class UrnUtil
{
    public static <T extends Object> IUrn<T> newUrn(
        Map<T, Double> weights)
    {
        // NaN marks that no weight has been read yet, so the first entry becomes the reference the
        // others are compared against.
        double requiredWeight = Double.NaN;
        for (Map.Entry<T, Double> e: weights.entrySet())
        {
            if (Double.isNaN(requiredWeight))
            {
                requiredWeight = e.getValue();
                continue;
            }
            if (!theUtil.eq(
                requiredWeight, e.getValue(), 1e-6))
            {
                // Any weight differing from the first by more than 1e-6 needs an InfiniteUrn; for
                // example {a: 0.7, b: 0.3}, whereas {a: 0.5, b: 0.5} becomes a finite urn holding
                // a and b once each.
                return new InfiniteUrn<>(weights);
            }
        }
        return new Urn<>(weights.keySet());
    }

    public static <T extends Object> Urn<T> makeFinite(IUrn<T> source, int size)
    {
        if (source instanceof Urn)
        {
            Urn<T> urn = (Urn<T>)source;
            // A finite urn of the wrong size falls through to the weight-based conversion below.
            if (urn.getValues().size() == size) return urn;
        }
        else if (source instanceof InfiniteUrn)
        {
            InfiniteUrn<T> urn = (InfiniteUrn<T>)source;
            return urn.distribute(size);
        }
        // Any other source is rebuilt from its weights as an InfiniteUrn and then distributed to
        // the requested size.
        Map<T, Double> weights = source.getWeights();
        return new InfiniteUrn<>(weights).distribute(size);
    }

    public static <T extends Object> InfiniteUrn<T> makeInfinite(IUrn<T> source)
    {
        if (source instanceof InfiniteUrn)
        {
            return (InfiniteUrn<T>)source;
        }
        return new InfiniteUrn<>(source.getWeights());
    }

    public static <T extends Object> T getDominant(IUrn<T> source)
    {
        T dominant = null;
        double dominantWeight = 0;
        for (Map.Entry<T, Double> e: source.getWeights().entrySet())
        {
            // The strict comparison keeps the first entry in iteration order on ties and returns
            // null for an empty map or when no weight is positive.
            if (e.getValue() > dominantWeight)
            {
                dominantWeight = e.getValue();
                dominant = e.getKey();
            }
        }
        return dominant;
    }

    public static UrnStats getUrnStats(
        IUrn<UnitDouble> source, Supplier<UrnStats> DEFAULT)
    {
        List<UnitDouble> list = new ArrayList<>();
        // The list receives whatever getUnique supplies; for an Urn that includes duplicates,
        // which then count toward the average.
        source.getUnique(list);
        if (list.isEmpty()) return DEFAULT.get();
        Unit unit = list.get(0).getUnit();
        UnitDouble sum = new UnitDouble(0, unit);
        UnitDouble min = list.get(0);
        UnitDouble max = list.get(0);
        for (UnitDouble ud: list)
        {
            // The sum is kept in the first value's unit; for example 1, 3 and 5 give min 1, max 5
            // and avg 3.
            sum = sum.add(ud);
            if (ud.lt(min, 0.0)) min = ud;
            if (ud.gt(max, 0.0)) max = ud;
        }
        UnitDouble avg = new UnitDouble(sum.get(unit) / list.size(), unit);
        return new UrnStats(min, max, avg);
    }

    /**
     * Holds the results of getUrnStats; the three values are set once and never change.
     */
    public static class UrnStats
    {
        /** minimum value in the source */
        public final UnitDouble min;

        /** maximum value in the source */
        public final UnitDouble max;

        /** simple average of the values in the source */
        public final UnitDouble avg;

        public UrnStats(UnitDouble min, UnitDouble max, UnitDouble avg)
        {
            this.min = min;
            this.max = max;
            this.avg = avg;
        }
    }
}
