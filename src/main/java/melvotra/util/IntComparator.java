/*
 * A comparator for primitive ints, so that no value is boxed.
 */
package melvotra.util;

/**
 * Orders two ints: negative, zero or positive as {@code a} is less than, equal to or greater than {@code b}.
 */
@FunctionalInterface
public interface IntComparator {
	int compare(int a, int b);
}
