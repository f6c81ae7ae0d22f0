/*
 * A primitive int-to-float function, so that neither value is boxed.
 */
package melvotra.util;

/**
 * Maps an int to a float.
 */
@FunctionalInterface
public interface IntToFloatFunction {
	float applyAsFloat(int value);
}
