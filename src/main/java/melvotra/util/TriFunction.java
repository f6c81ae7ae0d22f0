/*
 * Functional interface that maps three arguments to one result, so a lambda with three inputs can
 * be passed around.
 */
package melvotra.util;

/**
 * Maps three values to a result.
 */
@FunctionalInterface
public interface TriFunction<A, B, C, R> {
	R apply(A a, B b, C c);
}
