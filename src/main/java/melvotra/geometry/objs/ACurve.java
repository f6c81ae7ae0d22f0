/*
 * Fixes the primitive type of every curve to 2, the curve bit.
 */
package melvotra.geometry.objs;

/**
 * Base of the curve primitives.
 */
public abstract class ACurve extends APrimitive implements ICurve
{
	private static final long serialVersionUID = 1L;

	@Override
	public int getPrimType()
	{
		return 2;
	}
}
