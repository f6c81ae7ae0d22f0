/*
 * Holds a fixed list of values that are drawn with equal chance per entry, so a value listed twice
 * is twice as likely. Weights and counts are derived from how often each value appears, and two
 * urns are equal only when their lists match in order. Samplers walk the same list cyclically from
 * a random start instead of drawing independently.
 */
package melvotra.util.stat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import melvotra.Intl;
import melvotra.util.ICyclicSurrogate;
import melvotra.util.LinkedIdentityHashMap;
import melvotra.util.UnorderedPair;
import melvotra.util.theUtil;

/**
 * A finite urn with many draws of <T>. This class has value semantics
 * with hashCode() and equals() for comparing with other Urns.
 * See IUrn.
 */
public class Urn<T> implements Serializable, ICyclicSurrogate, IUrn<T>
{
    private static final long serialVersionUID = -2045357536456688958L;

    final List<T> d_values;

    public Urn(@SuppressWarnings("unchecked") T... values)
    {
        this(Arrays.asList(values));
    }

    public Urn(Collection<? extends T> values)
    {
        // Null and empty input both yield the shared empty list; any other input is copied, so
        // later changes to the caller's collection do not reach the urn.
        if (values != null && values.size() > 0)
        {
            d_values = new ArrayList<>(values);
        }
        else
        {
            d_values = Collections.EMPTY_LIST;
        }
    }

    @Override
    public void forEach(Consumer<T> lambda)
    {
        d_values.forEach(lambda);
    }

    @Override
    public Stream<T> stream()
    {
        return d_values.stream();
    }

    @Override
    public boolean isEmpty()
    {
        return d_values.isEmpty();
    }

    @Override
    public void getUnique(Collection<? super T> values)
    {
        // Every entry is added, duplicates included; only a collection such as a Set removes
        // repeats.
        values.addAll(d_values);
    }

    @Override
    public Map<T, Double> getWeights()
    {
        // Occurrences are counted per value and then divided by the list size; for example [a, a,
        // b] gives a = 2/3 and b = 1/3.
        Map<T, Double> map = new LinkedIdentityHashMap<>();
        for (T t: d_values)
        {
            Double v = map.get(t);
            if (v == null)
            {
                map.put(t, 1D);
            }
            else
            {
                map.put(t, v + 1);
            }
        }
        for (Map.Entry<T, Double> e: map.entrySet())
        {
            e.setValue(e.getValue() / d_values.size());  // normalize weights
        }
        return map;
    }

    public Map<T, Integer> getCounts()
    {
        Map<T, Integer> map = new LinkedIdentityHashMap<>();
        for (T t: d_values)
        {
            Integer v = map.get(t);
            if (v == null) map.put(t, 1);
            else           map.put(t, v + 1);
        }
        return map;
    }

    @Override
    public boolean equals(Object o)
    {
        // Lists compare element by element in order, so the same values in a different order make
        // unequal urns.
        return o == this
            || o instanceof Urn && ((Urn<?>)o).d_values.equals(d_values);
    }

    @Override
    public boolean cyclicEquals(Object o, HashSet<UnorderedPair<Object, Object>> alreadyCompared)
    {
        if (o == this) return true;
        // Unlike equals, this requires the exact same class, and element comparison goes through
        // surrogateListsEqual with the shared set of pairs already compared.
        if (o == null || !o.getClass().equals(getClass())) return false;
        Urn<?> urn = (Urn<?>)o;
        return theUtil.surrogateListsEqual(d_values, urn.d_values, alreadyCompared);
    }

    @Override
    public int hashCode()
    {
        return 614307 ^ d_values.hashCode();
    }

    @Override
    public boolean isConstant()
    {
        // Exactly one distinct value is required, so an empty urn is not constant.
        return d_values.stream().distinct().count() == 1;
    }

    public List<T> getValues() { return d_values; }

    @Override
    public T getValue(Random r)
    {
        if (d_values.size() == 0) return null;
        // Each list position is equally likely, which makes a value's chance proportional to how
        // often it appears.
        int n = r.nextInt(d_values.size());
        return d_values.get(n);
    }

    public Urn<T> shuffleRandomly(Random rand)
    {
        // The constructor copies the values into a new list, so shuffling leaves this urn's order
        // unchanged.
        Urn<T> urn = new Urn<>(d_values);
        Collections.shuffle(urn.d_values, rand);
        return urn;
    }

    @Override
    public IUrnSampler<T> getSampler(Random rand)
    {
        // The start position is random, but the sampler then advances through the list in order.
        int n = rand.nextInt(d_values.size());
        return new Sampler<>(this, n);
    }

    @Override
    public String format2(Function<T, String> format)
    {
        if (d_values.isEmpty())
        {
            return Intl.intl("<none>");
        }
        StringBuilder S = new StringBuilder();
        // Only the first value is formatted; more than one gives "[first, ...]", one gives just
        // that value.
        boolean several = d_values.size() > 1;
        if (several) S.append('[');

        S.append(format.apply(d_values.get(0)));
        if (several) S.append(", ...");
        if (several) S.append(']');
        return S.toString();
    }

    @Override
    public String toString()
    {
        return Arrays.toString(d_values.toArray());
    }

    /** Cycles through the urn's values in order, starting at a given index. */
    static class Sampler<T> implements IUrnSampler<T>
    {
        private final Urn<T> d_urn;
        private int d_samplingIndex;

        public Sampler(Urn<T> urn, int samplingIndex)
        {
            d_urn = urn;
            d_samplingIndex = samplingIndex;
        }

        @Override
        public T getCurrentSample()
        {
            return d_urn.d_values.get(d_samplingIndex);
        }

        @Override
        public T sampleNext()
        {
            T value = getCurrentSample();
            // Advancing modulo the size wraps to the start; with three values and start 2 the
            // order is 2, 0, 1, 2.
            d_samplingIndex = (d_samplingIndex + 1) % d_urn.d_values.size();
            return value;
        }
    }
}
