package melvotra.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Base class of filtered iterators: subclasses say which elements of the underlying iterator to
 * {@link #accept}. Looks one element ahead.
 */
public abstract class AFilteredIterator<T, BaseT> implements IFilteredIterator<T> {

	private final Iterator<? extends BaseT> d_unfiltered;
	private BaseT d_next;
	private boolean d_hasNext;
	private int d_skipped;

	protected AFilteredIterator(Iterator<? extends BaseT> unfiltered) {
		d_unfiltered = unfiltered;
		advance();
	}

	/** @return True iff {@code elem} is to be returned. */
	protected abstract boolean accept(BaseT elem);

	private void advance() {
		d_hasNext = false;
		while (d_unfiltered.hasNext()) {
			BaseT elem = d_unfiltered.next();
			if (accept(elem)) {
				d_next = elem;
				d_hasNext = true;
				return;
			}
			d_skipped++;
		}
	}

	@Override
	public boolean hasNext() {
		return d_hasNext;
	}

	@Override
	@SuppressWarnings("unchecked")
	public T next() {
		if (!d_hasNext)
			throw new NoSuchElementException();
		T result = (T) d_next;
		advance();
		return result;
	}

	@Override
	public int getSkippedCount() {
		return d_skipped;
	}
}
