/*
 * Iterates over a sequence of iterables as if they were one, skipping empty ones. update is the
 * single place that moves to the next iterable. It is called before every hasNext, next and
 * remove, so the outer iterator is advanced lazily and only as far as needed.
 */
package melvotra.util;

import java.util.Arrays;
import java.util.Iterator;

public class CompositeIterator<E> implements Iterator<E> {

	private final Iterator<? extends Iterable<? extends E>> d_collIt;
	private Iterator<? extends E> d_currIt;
	/**
	 * Remembers which iterator produced the last element. After update moves on to the next
	 * iterable, remove still reaches the right one.
	 */
	private Iterator<? extends E> d_lastIt;
	
	public CompositeIterator(Iterable<? extends E>... collections) {
		this(Arrays.asList(collections));
	}
	
	public CompositeIterator(Iterable<? extends Iterable<? extends E>> collections) {
		d_collIt = collections.iterator();
		d_currIt = null;
	}
	
	// Advances to the next non-empty iterable if the current one is exhausted
	protected void update() {
		// Stays on the current iterator while it has elements; otherwise it searches forward and
		// leaves d_currIt null when every remaining iterable is empty.
		if (d_currIt != null && d_currIt.hasNext()) return;
		d_currIt = null;
		while (d_collIt.hasNext()) {
			Iterable<? extends E> v = d_collIt.next();
			Iterator<? extends E> viti = v.iterator();
			if (viti.hasNext()) {
				d_currIt = viti;
				break;
			}
		}
	}
	
	
	@Override
	public boolean hasNext() {
		update();
		return d_currIt != null;
	}

	@Override
	public E next() {
		update();
		d_lastIt = d_currIt;
		// When exhausted this returns null instead of throwing, so a null element and the end look
		// the same to the caller.
		return d_currIt == null ? null : d_currIt.next();
	}

	@Override
	public void remove() {
		update();
		if (d_lastIt != null) d_lastIt.remove();
	}
	
	
}
