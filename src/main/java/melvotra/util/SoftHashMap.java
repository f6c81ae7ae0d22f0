/*
 * Caches values behind soft references, so the garbage collector may reclaim them under memory
 * pressure and a reclaimed entry then reads as absent. Each SoftValue carries its key and is
 * registered with the shared queue, so processQueue, run first in put, remove, clear and size, can
 * drop the map entries whose values were collected.
 */
package melvotra.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SoftHashMap<K, V> extends AbstractMap<K, V>
{
	private final Map<K, SoftValue>			hash						= new HashMap<K, SoftValue>();
	@SuppressWarnings("rawtypes")
	private final ReferenceQueue					queue						= new ReferenceQueue();

	public V get(Object key)
	{
		V rc = null;
		SoftReference ref = hash.get(key);
		if (ref != null)
		{
			rc = (V) ref.get();
			// A cleared reference means the value was collected, so the entry is dropped here
			// instead of waiting for the queue.
			if (rc == null)
				hash.remove(key);
		}
		return rc;
	}

	@SuppressWarnings("unchecked")
	private void processQueue()
	{
		SoftValue sv;
		while ((sv = (SoftValue) queue.poll()) != null)
			hash.remove(sv.key);
	}

	public boolean containsKey(Object key)
	{
		// A key whose value was collected counts as absent, because get returns null for it.
		return get(key) != null;
	}

	@SuppressWarnings("unchecked")
	public V put(K key, V value)
	{
		processQueue();
		hash.put(key, new SoftValue(value, key, queue));
		return value;
	}

	public V remove(Object key)
	{
		processQueue();
		hash.remove(key);
		return null;
	}

	public void clear()
	{
		processQueue();
		hash.clear();
	}

	public int size()
	{
		processQueue();
		return hash.size();
	}

	public Set entrySet()
	{
		 throw new UnsupportedOperationException();
	}

	/** soft reference to a value that remembers its key, so it can be removed once collected */
	static class SoftValue extends SoftReference
	{
		final Object					key;

		SoftValue(Object v, Object key, @SuppressWarnings("rawtypes") ReferenceQueue q)
		{
			super(v, q);
			this.key = key;
		}
	}
}
