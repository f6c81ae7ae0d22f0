/*
 * Interns Meta objects: get returns the first still-live instance equal to its argument. Weak keys
 * and weak-reference values let unused instances be collected, and synchronized guards the
 * WeakHashMap, which is not thread-safe.
 */
package melvotra.util;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pool of {@link Meta} instances, so that equal ones are shared.
 */
public class MetaPool implements Serializable {
	static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized pool starts empty and get rebuilds it lazily.
	 */
	private transient Map<Meta, WeakReference<Meta>> d_pool;

	/** @return The pooled instance equal to {@code meta}, which is pooled if there is none yet. */
	public synchronized Meta get(Meta meta) {
		if (d_pool == null)
			d_pool = new WeakHashMap<>();
		WeakReference<Meta> ref = d_pool.get(meta);
		Meta pooled = ref != null ? ref.get() : null;
		if (pooled == null) {
			d_pool.put(meta, new WeakReference<>(meta));
			pooled = meta;
		}
		return pooled;
	}
}
