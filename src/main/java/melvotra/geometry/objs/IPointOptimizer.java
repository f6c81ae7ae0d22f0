package melvotra.geometry.objs;

/**
 * Shares equal points between geometries to save memory.
 */
public interface IPointOptimizer
{
	/** An existing point equal to p, or p itself (which may then be shared). */
	public <T> T getExisting(T p);
}
