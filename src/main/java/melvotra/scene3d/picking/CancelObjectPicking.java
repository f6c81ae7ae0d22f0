/*
 * Carries no message or state; it only signals that the current object is abandoned.
 */
package melvotra.scene3d.picking;

/**
 * Thrown by a box collector to stop picking the current object; picking goes on with the next.
 * Unchecked, as it passes through the lambdas that visit primitives.
 */
public class CancelObjectPicking extends RuntimeException
{
	private static final long serialVersionUID = 1L;
}
