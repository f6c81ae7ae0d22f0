/*
 * Unchecked signal that carries no message or fields.
 */
package melvotra.util;

/**
 * Thrown when two signals that must span the same duration do not.
 */
public class DurationMismatchException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
