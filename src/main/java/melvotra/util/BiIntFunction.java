/*
 * Two-int function returning R, which avoids boxing the arguments.
 */
package melvotra.util;

/**
 * Maps two ints to a result.
 */
@FunctionalInterface
public interface BiIntFunction<R> {
	R apply(int a, int b);
}
