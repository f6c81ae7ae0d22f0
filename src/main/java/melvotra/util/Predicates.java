/*
 * Builds predicates so that trivial cases collapse. and and or return an operand unchanged when
 * the other is a constant, and they build a Predicates$And or Predicates$Or only for two
 * non-constant operands. The varargs forms fold pairwise, starting from the neutral constant, so a
 * constant anywhere in the list either disappears or absorbs the whole result. cache wraps a
 * predicate with a memo of its answers.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Factory methods for predicates. The constant predicates are singletons, so callers can test for
 * them with {@link #alwaysTrue(Predicate)} and {@link #alwaysFalse(Predicate)} and skip the work, and
 * the combinators fold them away.
 */
public class Predicates
    {
    /**
     * An enum has exactly one instance per constant, kept through serialization, so the identity
     * tests in alwaysTrue and alwaysFalse stay valid.
     */
    private enum Constant implements Predicate<Object>
        {
        TRUE, FALSE;

        @Override
        public boolean test(Object t)
            {
            return this == TRUE;
            }
        }

    /**
     * @return a predicate that accepts everything.
     */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysTrue()
        {
        return (Predicate<T>) Constant.TRUE;
        }

    /**
     * @return a predicate that rejects everything.
     */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> alwaysFalse()
        {
        return (Predicate<T>) Constant.FALSE;
        }

    /**
     * @return True iff {@code p} is the predicate of {@link #alwaysTrue()}.
     */
    public static boolean alwaysTrue(Predicate<?> p)
        {
        return p == Constant.TRUE;
        }

    /**
     * @return True iff {@code p} is the predicate of {@link #alwaysFalse()}.
     */
    public static boolean alwaysFalse(Predicate<?> p)
        {
        return p == Constant.FALSE;
        }

    /**
     * @return a predicate that accepts what both accept.
     */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> and(Predicate<? super T> p1, Predicate<? super T> p2)
        {
        // FALSE absorbs a conjunction and TRUE is neutral, so either case makes p1 the answer; for
        // example, and(p, alwaysTrue()) returns p itself.
        if (alwaysFalse(p1) || alwaysTrue(p2))
            return (Predicate<T>) p1;
        if (alwaysFalse(p2) || alwaysTrue(p1))
            return (Predicate<T>) p2;
        return new Predicates$And<T>(p1, p2);
        }

    /**
     * @return a predicate that accepts what either accepts.
     */
    @SuppressWarnings("unchecked")
    public static <T> Predicate<T> or(Predicate<? super T> p1, Predicate<? super T> p2)
        {
        // The dual of and: TRUE absorbs and FALSE is neutral, so or(alwaysFalse(), p) returns p.
        if (alwaysTrue(p1) || alwaysFalse(p2))
            return (Predicate<T>) p1;
        if (alwaysTrue(p2) || alwaysFalse(p1))
            return (Predicate<T>) p2;
        return new Predicates$Or<T>(p1, p2);
        }

    /**
     * @return a predicate that accepts what all of {@code ps} accept; none accepts everything.
     */
    @SafeVarargs
    public static <T> Predicate<T> and(Predicate<? super T>... ps)
        {
        Predicate<T> result = alwaysTrue();
        // Folding builds a left-nested chain, so and(a, b, c) gives And(And(a, b), c). The first
        // step and(alwaysTrue(), a) reduces to a, and once an operand is alwaysFalse the result
        // stays alwaysFalse.
        for (Predicate<? super T> p : ps)
            result = and(result, p);
        return result;
        }

    /**
     * @return a predicate that accepts what any of {@code ps} accepts; none rejects everything.
     */
    @SafeVarargs
    public static <T> Predicate<T> or(Predicate<? super T>... ps)
        {
        Predicate<T> result = alwaysFalse();
        for (Predicate<? super T> p : ps)
            result = or(result, p);
        return result;
        }

    /**
     * @return a predicate that asks {@code p} once per distinct (by equals) object and remembers the answer.
     */
    public static <T> Predicate<T> cache(Predicate<T> p)
        {
        // Constants cost nothing to evaluate, so they are returned unwrapped.
        if (alwaysTrue(p) || alwaysFalse(p))
            return p;
        final Map<T, Boolean> results = new ConcurrentHashMap<>();
        // ConcurrentHashMap rejects null keys, so the returned predicate must not be asked about
        // null; the answers are kept for as long as the predicate lives.
        return t -> results.computeIfAbsent(t, p::test);
        }

    /** Equality of the operand arrays of a combined predicate, ignoring order. */
    static boolean sameOperands(Object[] a, Object[] b)
        {
        // Equal lengths plus containment, so operands a, b match b, a.
        return a.length == b.length && Arrays.asList(a).containsAll(Arrays.asList(b));
        }
    }
