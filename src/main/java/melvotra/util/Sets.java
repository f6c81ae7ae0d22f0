/*
 * Static helpers that build sets from varargs, or copy a collection and add extra elements. The
 * array factories size the set as (int)(n / 0.75) + 1, so three arguments give (int)4.0 + 1 = 5.
 * fillSet adds in argument order and returns the same set for chaining, and duplicates collapse
 * under each set's own comparison.
 */
package melvotra.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Sets
{
    public static <T> HashSet<T> fromArrayHS(T... args)
    {
        // Dividing by 0.75 matches HashSet's default load factor, so n elements fit without a
        // resize.
        final HashSet<T> set = new HashSet<T>((int) (args.length / 0.75) + 1);
        fillSet(set, args);
        return set;
    }

    public static <T> LinkedHashSet<T> fromArrayLHS(T... args)
    {
        final LinkedHashSet<T> set = new LinkedHashSet<T>((int) (args.length / 0.75) + 1);
        fillSet(set, args);
        return set;
    }

    public static <T> IdentityHashSet<T> fromArrayIHS(T... args)
    {
        // Uses the same capacity expression with the IdentityHashSet constructor.
        final IdentityHashSet<T> set = new IdentityHashSet<T>((int) (args.length / 0.75) + 1);
        fillSet(set, args);
        return set;
    }

    public static <T> LinkedIdentityHashSet<T> fromArrayLIHS(T... args)
    {
        final LinkedIdentityHashSet<T> set = new LinkedIdentityHashSet<T>((int) (args.length / 0.75)
            + 1);
        fillSet(set, args);
        return set;
    }

    public static <SetType extends Set<ObjType>, ObjType> SetType fillSet(final SetType set,
        final ObjType... args)
    {
        for (final ObjType arg : args)
        {
            set.add(arg);
        }

        return set;
    }

    public static <T> HashSet<T> appendHS(final Collection<? extends T> itr, T... args)
    {
        // Copies the collection first, then adds args; a duplicate of an existing element is not
        // added twice.
        final HashSet<T> set = new HashSet<>(itr);
        for (final T t : args)
        {
            set.add(t);
        }

        return set;
    }

    public static <T> LinkedHashSet<T> appendLHS(final Collection<? extends T> itr, T... args)
    {
        final LinkedHashSet<T> set = new LinkedHashSet<>(itr);
        for (final T t : args)
        {
            set.add(t);
        }

        return set;
    }
}
