/*
 * Pools points in a HashMap, so equal means equal by the points' own equals and hashCode.
 */
package melvotra.geometry.objs;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a pool of the points seen so far and hands back the pooled one for an equal point.
 * Pooled points are shared, so they must not be changed.
 */
public class PoolOptimizer implements IPointOptimizer
{
	/**
	 * Each key maps to itself, so a lookup for an equal point finds the pooled object.
	 */
	private final Map<Object, Object> d_pool = new HashMap<>();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getExisting(T p)
	{
		if (p == null)
			return null;
		// putIfAbsent adds p as the pooled object the first time and after that returns the one
		// already pooled.
		Object e = d_pool.putIfAbsent(p, p);
		// equal tuples of different classes (a Point3d and a Vector3d) are not shared
		return (e == null || e.getClass() != p.getClass()) ? p : (T) e;
	}
}
