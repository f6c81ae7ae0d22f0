/*
 * Declares storing, removing and querying objects by volume; find reports each match and its
 * containment to an IResult.
 */
package melvotra.geometry.search;

/**
 * A spatial index of objects keyed by their search volumes.
 */
public interface IContainer<T, V>
{
	boolean insert(V vol, T obj);

	boolean remove(T obj);

	void clear();

	boolean isEmpty();

	int count();

	void find(ITest<V> test, IResult<? super T> result);

	void getAll(IResult<? super T> result);

	V getBounds(T obj);
}
