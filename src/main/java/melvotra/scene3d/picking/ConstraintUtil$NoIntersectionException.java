/*
 * Checked exception that ConstraintUtil throws when two snap constraints share no location.
 */
package melvotra.scene3d.picking;

public class ConstraintUtil$NoIntersectionException extends Exception 
{
	private static final long serialVersionUID = -9161484274456547044L;
	public ConstraintUtil$NoIntersectionException()
	{};
}
