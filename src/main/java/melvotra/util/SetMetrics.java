/*
 * Keeps a collection of objects grouped by exact runtime class: each class maps to its own
 * insertion-ordered set, and add, remove and contains find the bucket through o.getClass(). The
 * queries (filter, count, isEmpty with a filter, containsAny, isExclusive) walk every bucket,
 * check its key class against the requested classes with isAssignableFrom, then apply a per-object
 * test. The identity-or-equals choice made at construction fixes how every bucket compares
 * objects, and it carries over to result sets and clones. A bucket is created on its first add and
 * dropped when a remove leaves it empty.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * used to keep track of a set of objects, by type. To be serializable, clients must provide
 * serializable objects.
 */
public class SetMetrics implements Serializable, Cloneable
{
    public static final long serialVersionUID = 1L;

    /**
     * Key is the exact runtime class of the stored objects, so a subclass instance never shares a
     * bucket with its superclass; Hashtable also rejects null keys.
     */
    private final Hashtable<Class, Set<Object>> d_hash = new Hashtable<>();
    /**
     * Read by newSet, so it decides comparison for buckets, filter results, difference results and
     * clones alike.
     */
    private final boolean d_identityHashes;

    public SetMetrics()
    {
        // Chains to the collection constructor, which defaults to identity hashing.
        this(Collections.emptySet());
    }

    public SetMetrics(final Collection init)
    {
        this(init, true);
    }

    public SetMetrics(final boolean useIdentityHashes)
    {
        this(Collections.emptySet(), useIdentityHashes);
    }

    public SetMetrics(final Collection init, final boolean useIdentityHashes)
    {
        // Must be set before the loop, because add calls newSet, which reads this flag.
        d_identityHashes = useIdentityHashes;
        for (final Object o : init)
        {
            this.add(o);
        }
    }

    protected <T> Set<T> newSet()
    {
        // Identity mode uses LinkedIdentityHashSet; otherwise a LinkedHashSet compares by equals
        // and hashCode; both keep insertion order.
        return d_identityHashes ? new LinkedIdentityHashSet<>() : new LinkedHashSet<>();
    }

    /**
     * @param o
     *            the object you want to add
     * @return <tt>true</tt> if the set did <i>not</i> already contain the object
     */
    public boolean add(final Object o)
    {
        // A null argument throws NullPointerException from getClass.
        return addEntry(o.getClass(), o);
    }

    /**
     * @param o
     *            the object you're looking for
     * @return <tt>true</tt> if the set contains the object, <tt>false</tt> otherwise
     */
    public boolean contains(final Object o)
    {
        // Only the bucket for o's exact class is searched, using that bucket's own comparison.
        final Set set = d_hash.get(o.getClass());
        if (set != null)
        {
            return set.contains(o);
        }
        else
        {
            return false;
        }
    }

    /**
     * @param o
     *            the object you want to remove
     * @return <tt>true</tt> if the set contained the object, <tt>false</tt> otherwise
     */
    public boolean remove(final Object o)
    {
        return removeEntry(o.getClass(), o);
    }

    /**
     * Removes all elements from the SetMetrics.
     */
    public void clear()
    {
        d_hash.clear();
    }

    private boolean removeEntry(final Class c, final Object o)
    {
        final Set set = d_hash.get(c);
        if (set == null)
        {
            return false;
        }
        final boolean val = set.remove(o);
        // Dropping the emptied bucket means d_hash never keeps an empty set after a remove.
        if (set.isEmpty())
        {
            d_hash.remove(c);
        }
        return val;
    }

    private boolean addEntry(final Class c, final Object o)
    {
        Set set = d_hash.get(c);
        if (set == null)
        {
            // Buckets are created lazily, on the first object of each class.
            set = this.newSet();
            d_hash.put(c, set);
        }

        return set.add(o);
    }

    public <T> Set<T> filter(final Class<? extends T>... classes)
    {
        // The default filter passes every object, so the result is all stored objects assignable
        // to any of the given classes.
        return filter(new SetMetrics$DefFilter(classes));
    }

    @SuppressWarnings({"unchecked"})
    public <T> Set<T> filter(final SetMetrics$IFilter<T> filter)
    {
        // The result is a set, so an object whose bucket matches several filter classes is kept
        // once; for example, one Integer filtered by Number and Integer appears once.
        final Set<T> ans = newSet();

        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            for (final Class<? extends T> c : filter.getClazzes())
            {
                if (c.isAssignableFrom(entry.getKey()))
                {
                    for (final Object o : entry.getValue())
                    {
                        // The cast cannot fail, since c was checked to be assignable from the
                        // bucket's class.
                        final T t = (T)c.cast(o);
                        if (filter.objectPasses(t))
                        {
                            ans.add(t);
                        }
                    }
                }
            }
        }

        return ans;
    }

    @SuppressWarnings({"unchecked", "SuspiciousMethodCalls"})
    public <T> boolean isEmpty(final SetMetrics$IFilter<T> filter)
    {
        // Same walk as filter, but returns false at the first object that passes.
        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            for (final Class<? extends T> c : filter.getClazzes())
            {
                if (c.isAssignableFrom(entry.getKey()))
                {
                    for (final Object o : entry.getValue())
                    {
                        final T t = c.cast(o);
                        if (filter.objectPasses(t))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    @SuppressWarnings({"unchecked"})
    public <T> int count(final SetMetrics$IFilter<T> filter)
    {
        // Unlike filter, this adds one per matching class, so with overlapping classes an object
        // counts more than once: a single Integer gives 2 for Number and Integer.
        int num = 0;
        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            for (final Class<? extends T> c : filter.getClazzes())
            {
                if (c.isAssignableFrom(entry.getKey()))
                {
                    for (final Object o : entry.getValue())
                    {
                        final T t = c.cast(o);
                        if (filter.objectPasses(t))
                        {
                            ++num;
                        }
                    }
                }
            }
        }

        return num;
    }

    /**
     * counts the # of objects in the set that are instances of the specified classes.
     *
     * @param classes
     *            the classes to test for
     * @return the # of objects matching the test
     */
    public int getNum(@SuppressWarnings("rawtypes") final Class... classes)
    {
        // Counts through a pass-everything filter, with the overlap rule of count.
        return count(new SetMetrics$DefFilter<>(classes));
    }

    public boolean isEmpty()
    {
        // Checks every bucket, so it stays correct even if a bucket were left empty.
        for (final Set s : d_hash.values())
        {
            if (!s.isEmpty())
            {
                return false;
            }
        }
        return true;
    }

    public boolean isExclusiveSingle(final Class c)
    {
        // True only when every stored object belongs to a class assignable to c and exactly one
        // such object is stored.
        return isExclusive(c) && this.getNum(c) == 1;
    }

    @SuppressWarnings({"unchecked"})
    public <T> boolean containsAny(final Class<T> clazz, final Predicate<? super T> pred)
    {
        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            if (clazz.isAssignableFrom(entry.getKey()))
            {
                final Set<Object> objs = entry.getValue();
                // Objects are cast to clazz, and anyMatch stops at the first match.
                final Stream<T> tStream = objs.stream().map((o) -> clazz.cast(o));
                if (tStream.anyMatch(pred))
                {
                    return true;
                }
            }
        }

        return false;
    }

    public <T> boolean isExclusive(final Class<T> clazz, final Predicate<? super T> test)
    {
        // Accepts any bucket class, leaving only the clazz check and the object test.
        return isExclusive(clazz, Predicates.<Class<? extends T>> alwaysTrue(), test);
    }

    @SuppressWarnings("unchecked")
    public boolean isExclusive(final Class... clazzes)
    {
        // The class test passes a bucket class that is assignable to any listed class;
        // Object.class as the outer type then accepts every key.
        final Predicate<Class<?>> pred = (c) ->
        {
            for (final Class clazz : clazzes)
            {
                if (clazz.isAssignableFrom(c))
                {
                    return true;
                }
            }

            return false;
        };

        return isExclusive(Object.class, pred, Predicates.alwaysTrue());
    }

    @SuppressWarnings("Duplicates")
    public <T> boolean isExclusive(final Class<T> clazz,
        final Predicate<Class<? extends T>> classTest, final Predicate<? super T> objTest)
    {
        // Set only once a non-empty bucket fully passes, so a SetMetrics with no objects yields
        // false.
        boolean trueEncountered = false;

        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            // Empty buckets neither fail nor satisfy the test.
            if (entry.getValue().isEmpty())
            {
                continue;
            }

            final Class<? extends T> c = entry.getKey();

            // Example: buckets Integer{1,2} and String{"a"} with clazz Number: Integer passes, but
            // String fails the class check, so the result is false.
            if (clazz.isAssignableFrom(c) && classTest.test(c))
            {
                // One object failing objTest makes the whole result false.
                if (!entry.getValue().stream().map((o) -> clazz.cast(o)).allMatch(objTest))
                {
                    return false;
                }
                else if (!trueEncountered)
                {
                    trueEncountered = true;
                }
            }
            else
            {
                return false;
            }
        }

        return trueEncountered;
    }

    public Collection<?> flatten()
    {
        // Joins all buckets into one collection through theUtil.flatMap, mapping each set to
        // itself.
        return theUtil.flatMap(d_hash.values(), (s) -> s);
    }

    @Override
    public SetMetrics clone()
    {
        // The copy keeps the identity mode and re-adds each object into new buckets; the objects
        // themselves are the same references.
        final SetMetrics sml = new SetMetrics(d_identityHashes);

        for (final Map.Entry<Class, Set<Object>> entry : d_hash.entrySet())
        {
            for (final Object t : entry.getValue())
            {
                sml.add(t);
            }
        }

        return sml;
    }

    /**
     * @return the set of all elements that are in either <tt>this</tt> or <tt>list</tt> but not
     *         both.
     */
    @SuppressWarnings("unchecked")
    public Set<Object> difference(final SetMetrics list)
    {
        // The result follows this instance's comparison mode, while each contains check uses the
        // other instance's buckets.
        final Set<Object> mySet = newSet();

        final BiConsumer<SetMetrics, SetMetrics> differenceFn = (doublyIncludedElements, set1) ->
        {
            doublyIncludedElements.d_hash.values().stream().flatMap((s) -> s.stream())
                .filter((obj) -> !set1.contains(obj)).forEach((t) -> mySet.add(t));
        };

        // Runs twice with roles swapped to get the symmetric difference; for example, {1,2}
        // against {2,3} first adds 1, then 3.
        differenceFn.accept(this, list);
        differenceFn.accept(list, this);

        return mySet;
    }

    @Override
    public String toString()
    {
        // Prints the raw bucket map, keys included.
        return String.format("SetMetrics[d_identityHashes=%s,d_hash=%s]", d_identityHashes,
            d_hash.toString());
    }
}
