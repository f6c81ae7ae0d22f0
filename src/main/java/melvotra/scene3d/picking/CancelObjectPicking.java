package melvotra.scene3d.picking;

/**
 * Thrown by a box collector to stop picking the current object; picking goes on with the next.
 */
public class CancelObjectPicking extends Exception
{
	private static final long serialVersionUID = 1L;
}
