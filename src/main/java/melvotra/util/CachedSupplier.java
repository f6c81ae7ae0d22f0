/*
 * Wraps a supplier so its result is fetched through one SoftCachedValue holder instead of directly
 * on every call.
 */
package melvotra.util;

import java.util.function.Supplier;

public class CachedSupplier<T> implements Supplier<T> {

	private final Supplier<T> d_supplier;
	private final SoftCachedValue<T> d_value;
	
	public CachedSupplier(Supplier<T> supplier) {
		d_supplier = supplier;
		d_value = new SoftCachedValue<>();
	}
	
	@Override
	public T get() {
		return d_value.get(d_supplier);
	}
	
}
