package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * Abstract base class for filtered collections. Contains commonly used methods
 * for implementations.
 * 
 */
public abstract class AFilteredCollection<T, BaseT>
		extends AbstractCollection<T>
		implements IFilteredCollection<T> {
	private final Collection<? extends BaseT> d_coll;
	/**
	 * -1 means the size has not been counted yet. None of the cached values below is ever reset,
	 * so changes to the base collection after the first query are not seen.
	 */
	private int d_size = -1;
	private Boolean d_cachedEmpty = null;
	private Boolean d_cachedExclusive = null;

	/**
	 * Returns true only if the object passes the filter.
	 * @param o  The object to test.
	 * @return Whether the object passed the filter.
	 */
	protected abstract boolean accept(Object o);

	/**
	 * Creates a new filtered collection.
	 * @param collection  The collection to filter.
	 */
	public AFilteredCollection(Collection<? extends BaseT> collection) {
		d_coll = collection;
	}

	@Override
	public Collection<?> getUnfiltered() {
		return d_coll;
	}

	/**
	 * Returns the base unfiltered collection.
	 * @return The collection to filter.
	 */
	public Collection<? extends BaseT> getBase() {
		return d_coll;
	}

	@Override
	public abstract IFilteredIterator<T> iterator();

	@Override
	public boolean contains(Object o) {
		// The filter is checked first, so the base collection is only searched for accepted
		// objects.
		return accept(o) && d_coll.contains(o);
	}

	@Override
	public boolean isExclusive() {
		if (d_cachedExclusive == null) {
			final IFilteredIterator<T> i = iterator();
			// Iteration stops as soon as anything has been skipped. Exclusive means the whole scan
			// skipped nothing.
			while (i.hasNext() && i.getSkippedCount() <= 0)
				i.next();
			d_cachedExclusive = i.getSkippedCount() == 0;
		}
		return d_cachedExclusive;
	}

	@Override
	public boolean isExclusive(int size) {
		if (d_cachedExclusive != null) {
			// Only true if nothing is filtered out and the base holds exactly size elements.
			return d_cachedExclusive && d_coll.size() == size;
		} else {
			return d_coll.size() == size && isExclusive();
		}
	}

	@Override
	public int size() {
		if (d_size == -1) {
			d_size = 0;
			final Iterator<T> i = iterator();
			while (i.hasNext()) {
				d_size++;
				i.next();
			}
		}
		return d_size;
	}

	@Override
	public boolean isEmpty() {
		if (d_cachedEmpty == null) {
			if (d_size == -1) {
				// Without a cached size, only the first element is looked for, rather than
				// counting the whole collection.
				d_cachedEmpty = !iterator().hasNext();
			} else {
				d_cachedEmpty = d_size == 0;
			}
		}
		return d_cachedEmpty;
	}
}
