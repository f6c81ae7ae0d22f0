/*
 * Fixes the primitive type of every face to 1, the face bit.
 */
package melvotra.geometry.objs;

/**
 * Base of the face primitives.
 */
public abstract class AFace extends APrimitive implements IFace
{
	private static final long serialVersionUID = 1L;

	@Override
	public int getPrimType()
	{
		return 1;
	}
}
