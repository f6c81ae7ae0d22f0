/*
 * Two-argument double predicate that avoids boxing, for lambdas.
 */
package melvotra.util;

/**
 * Tests two doubles.
 */
@FunctionalInterface
public interface BiDoublePredicate {
	boolean test(double a, double b);
}
