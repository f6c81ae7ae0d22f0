/*
 * Adapts a collection to IResult and adds each found object whatever its containment, OUTSIDE
 * included.
 */
package melvotra.geometry.search;

import java.util.Collection;

/**
 * Adds every found object to a collection.
 */
public class CollResult<T> implements IResult<T>
{
	private final Collection<? super T> d_coll;

	public CollResult(Collection<? super T> coll)
	{
		d_coll = coll;
	}

	@Override
	public void mark(T obj, Containment contain)
	{
		d_coll.add(obj);
	}
}
