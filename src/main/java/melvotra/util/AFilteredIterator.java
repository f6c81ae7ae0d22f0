/*
 * Skips the elements of a wrapped iterator that accept rejects, looks ahead by at most one
 * accepted element, and counts the rejected ones.
 */
package melvotra.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base class of filtered iterators: subclasses say which elements of the underlying iterator to
 * {@link #accept}. Looks one element ahead, first when asked, so subclass fields are set by then.
 */
public abstract class AFilteredIterator<T, BaseT> implements IFilteredIterator<T> {

	private final Iterator<? extends BaseT> d_unfiltered;
	private BaseT d_next;
	/** Whether d_next holds the next accepted element; only meaningful once d_ahead is set. */
	private boolean d_hasNext;
	/**
	 * True once hasNext has searched for the current element; next clears it, so the following
	 * hasNext searches again.
	 */
	private boolean d_ahead;
	private int d_skipped;

	protected AFilteredIterator(Iterator<? extends BaseT> unfiltered) {
		d_unfiltered = unfiltered;
	}

	/** @return True iff {@code elem} is to be returned. */
	protected abstract boolean accept(BaseT elem);

	@Override
	public boolean hasNext() {
		// Repeated hasNext calls search only once, so accept runs once per underlying element.
		if (!d_ahead) {
			d_ahead = true;
			d_hasNext = false;
			while (d_unfiltered.hasNext()) {
				BaseT elem = d_unfiltered.next();
				if (accept(elem)) {
					d_next = elem;
					d_hasNext = true;
					break;
				}
				// Counts only elements already examined, so the count grows as iteration proceeds.
				d_skipped++;
			}
		}
		return d_hasNext;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		if (!hasNext())
			throw new NoSuchElementException();
		d_ahead = false;
		return (T) d_next;
	}

	@Override
	public int getSkippedCount() {
		return d_skipped;
	}
}
