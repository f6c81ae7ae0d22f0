package melvotra.util;

import java.util.Iterator;

/**
 * An iterator over the elements of another that pass a filter.
 */
public interface IFilteredIterator<T> extends Iterator<T> {

	/** @return How many elements of the underlying iterator were skipped so far. */
	public int getSkippedCount();
}
