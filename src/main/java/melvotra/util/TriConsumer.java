/*
 * Functional interface that takes three arguments and returns nothing, so a lambda with three
 * inputs can be passed around.
 */
package melvotra.util;

/**
 * Consumes three values.
 */
@FunctionalInterface
public interface TriConsumer<A, B, C> {
	void accept(A a, B b, C c);
}
