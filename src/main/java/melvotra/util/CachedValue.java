/*
 * Holds a value computed on first demand, using a separate flag so that a null result still counts
 * as cached.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.function.Supplier;

public class CachedValue<T> implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * This flag, not d_value, marks whether a value is present; clear resets both.
	 */
	private boolean d_cached;
	private T d_value;
	
	public CachedValue() {
		d_cached = false;
	}
	
	public CachedValue(T val) {
		d_cached = true;
		d_value = val;
	}
	
	public void set(T value) {
		d_cached = true;
		d_value = value;
	}

	@Override
	public CachedValue<T> clone()  {
	    try {
	        // Object.clone is shallow, so the clone shares the same value object.
	        return (CachedValue<T>)super.clone();
	    } catch (CloneNotSupportedException e) {
	        assert false;
	        return null;
	    }
	}
	
	public void clear() {
		d_cached = false;
		d_value = null;
	}
	
	public boolean isCached() {
		return d_cached;
	}
	
	/**
	 * Only get takes the lock on this instance. unsafeGet, set, clear and isCached do not lock, so
	 * callers that mix them with get from several threads must synchronize themselves.
	 */
	public synchronized T get(Supplier<T> supplier) {
		return unsafeGet(supplier);
	}
	
	public T unsafeGet(Supplier<T> supplier) {
		if (!d_cached) {
			d_value = supplier.get();
			d_cached = true;
		}
		return d_value;
	}

	public T computeIfAbsent(Supplier<T> supplier) {
	    return get(supplier);
	}
	
}
