/*
 * Two-argument int predicate that avoids boxing, for lambdas.
 */
package melvotra.util;

/**
 * Tests two ints.
 */
@FunctionalInterface
public interface BiIntPredicate {
	boolean test(int a, int b);
}
