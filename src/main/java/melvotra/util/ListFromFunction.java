/*
 * Presents a fixed-length, read-only list whose elements are computed from the index by a function
 * on every access, with nothing stored.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.RandomAccess;
import java.util.function.IntFunction;

public class ListFromFunction<T> extends AbstractList<T> implements Serializable, RandomAccess {
	
	private static final long serialVersionUID = 1L;
	private final IntFunction<T> d_function;
	private final int d_size;
	
	public ListFromFunction(IntFunction<T> function, int size) {
		d_function = function;
		d_size = size;
	}

	@Override
	public T get(int index) {
		// Each call runs the function again, and the index is passed on exactly as given.
		return d_function.apply(index);
	}

	@Override
	public int size() {
		return d_size;
	}
}
