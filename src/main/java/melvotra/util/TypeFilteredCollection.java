/*
 * Shows only those elements of a wrapped collection that are instances of one class, typed as that
 * class. The iterator, getFilter and accept all test with the same Class, so they agree on which
 * elements are visible.
 */
package melvotra.util;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * A view onto a collection that only enumerates the instances of a given class.
 */
public class TypeFilteredCollection<T> extends AFilteredCollection<T, Object> {

	private final Class<T> d_type;

	public TypeFilteredCollection(Collection<?> unfiltered, Class<T> type) {
		super(unfiltered);
		d_type = type;
	}

	@Override
	public Predicate<? super T> getFilter() {
		return new TypeFilter<>(d_type);
	}

	@Override
	public FilteredIterator<T> iterator() {
		// Each call starts a new pass over the wrapped collection, skipping every element that is
		// not of the held class.
		return new FilteredIterator<>(getUnfiltered().iterator(), d_type);
	}

	@Override
	protected boolean accept(Object elem) {
		return d_type.isInstance(elem);
	}
}
