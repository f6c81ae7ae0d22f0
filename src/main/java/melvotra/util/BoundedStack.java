package melvotra.util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * A simple stack container that will keep a limited maximum amount of objects.
 * When the stack goes over the max size the oldest object is removed. It is
 * implemented using a Vector.
 * 
 */
public class BoundedStack<T> {
	
	/**
	 * The top of the stack is the last element, and index 0 holds the oldest item.
	 */
	private final List<T> d_items = new Vector<T>();
	private final int d_szMax;
	
	/**
	 * maxSize must be at least 1, or the first push calls remove(0) on an empty list.
	 */
	public BoundedStack(int maxSize) {
		d_szMax = maxSize;
	}

	public int size() {
		return d_items.size();
	}
	
	/** Returns an unmodifiable list view of the stack. */
	public List<T> toList() {
		// The view is live, so later pushes and pops show through it.
		return Collections.unmodifiableList(d_items);
	}

	public void clear() {
		d_items.clear();
	}
	
	/**
	 * Removes the object from the stack. If the stack is empty it will throw an
	 * exception.
	 * @return Object on top of the stack.
	 */
	public T pop() {
		return d_items.remove(size() - 1);
	}
	/**
	 * Returns the object from the stack without removing it. If the stack is
	 * empty it will throw an exception.
	 * @return Object on top of the stack.
	 */
	public T peek() {
		return d_items.get(size() - 1);
	}
	/**
	 * Push an object onto the stack. Removes the oldest object if the maximum
	 * size is exceeded by this increase.
	 * @param item  The object to push onto the stack.
	 */
	public void push(T item) {
		// At the limit, the oldest item is dropped first. With maxSize 3, pushing a fourth item
		// leaves the last three.
		if (size() + 1 > d_szMax) {
			d_items.remove(0);
		}
		d_items.add(item);
	}

	@Override
	public String toString() {
		return d_items.toString();
	}
}
