/*
 * Turns point sharing into a no-op, so optimize keeps every point and returns the geometry as it
 * is.
 */
package melvotra.geometry.objs;

/**
 * Shares nothing: every point is kept as it is.
 */
public class NullOptimizer implements IPointOptimizer
{
	@Override
	public <T> T getExisting(T p)
	{
		return p;
	}
}
