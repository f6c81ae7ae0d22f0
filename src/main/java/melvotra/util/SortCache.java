package melvotra.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Fixed index for each object, in the order the collection iterates, with lookups in both
 * directions.
 */
public class SortCache<T> implements Serializable, Iterable<T>
{
	static final long serialVersionUID = 1;

	/** mapping indices to objects */
	private final ArrayList<T> d_ixObjMap;
	/** mapping objects to indices */
	private final Map<T, Integer> d_objIxMap;

	public SortCache(Collection<? extends T> objects, Comparator<T> comp)
	{
		// Sorts first and then delegates through the one-argument constructor, so this variant
		// always matches by identity.
		this(theUtil.sort(comp, objects));
	}

	public SortCache(Collection<? extends T> objects)
	{
		this(objects, true);
	}

	public SortCache(Collection<? extends T> objects, boolean isIdentity)
	{
		// With identity matching, indexOf finds only the very same instance; an equal copy yields
		// -1.
		d_objIxMap = isIdentity ? new IdentityHashMap<T, Integer>(objects.size()) : new HashMap<T, Integer>(objects.size());
		d_ixObjMap = new ArrayList<T>(objects.size());

		int i = 0;
		for (T o : objects)
		{
			// If an object appears twice, the list keeps both copies but the map keeps only the
			// later index.
			d_objIxMap.put(o, i++);
			d_ixObjMap.add(o);
		}

		d_ixObjMap.trimToSize();
	}

	/**
	 * Get object for sorted index
	 */
	public T get(int ix)
	{
		return d_ixObjMap.get(ix);
	}

	/**
	 * Get sorted index of object, or -1 if it is not contained
	 */
	public int indexOf(T obj)
	{
		Integer ix = d_objIxMap.get(obj);
		return ix == null ? -1 : ix.intValue();
	}

	/**
	 * Binary search of the sorted list for the specified instance
	 */
	public int find(T obj, Comparator<T> c)
	{
		// The result is meaningful only if the list was ordered by this same comparator.
		return theUtil.binarySearch(d_ixObjMap, obj, c);
	}

	/**
	 * <p>
	 * A general "find" (binary search). An instance of the type T may not be
	 * available, so the Comparator must accept generic types.
	 * </p>
	 * <p>
	 * The general contract of binary search is that the given object should be
	 * <i>greater than</i> all other objects that lexicographically precede it,
	 * or <i>less than</i> the first object in the list if it does not have any
	 * preceeding siblings.
	 * </p>
	 */
	public int findGeneric(Object o, Comparator<Object> c)
	{
		return theUtil.binarySearch(d_ixObjMap, o, c);
	}

	public int size()
	{
		return d_ixObjMap.size();
	}

	public Iterator<T> iterator()
	{
		return d_ixObjMap.iterator();
	}
}
