package melvotra.util;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Two maps kept in step: the hash map serves get and containsKey, while the tree map supplies
 * key-ordered views.
 */
public class SortedMap<K, V> extends AbstractMap<K, V>
{
	private final HashMap<K, V>	d_hashMap;
	private final TreeMap<K, V>	d_treeMap;

	public SortedMap()
	{
		d_hashMap = new HashMap<K, V>();
		d_treeMap = new TreeMap<K, V>();
	}

	public SortedMap(Comparator<? super K> comparator)
	{
		d_hashMap = new HashMap<K, V>();
		d_treeMap = new TreeMap<K, V>(comparator);
	}

	public SortedMap(Map<? extends K, ? extends V> m)
	{
		d_hashMap = new HashMap<K, V>(m);
		// The static type here is Map, so the tree uses natural ordering even when a sorted map is
		// passed in, and keys must be Comparable.
		d_treeMap = new TreeMap<K, V>(m);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet()
	{
		return d_treeMap.entrySet();
	}

	@Override
	public V get(Object key)
	{
		// Lookups never touch the tree, so they cost one hash probe.
		return d_hashMap.get(key);
	}

	@Override
	public boolean containsKey(Object key)
	{
		return d_hashMap.containsKey(key);
	}

	@Override
	public V put(K key, V value)
	{
		d_treeMap.put(key, value);
		return d_hashMap.put(key, value);
	}

	@Override
	public V remove(Object key)
	{
		d_treeMap.remove(key);
		return d_hashMap.remove(key);
	}

	@Override
	public Set<K> keySet()
	{
		// The views all come from the tree, so iteration follows key order.
		return d_treeMap.keySet();
	}

	@Override
	public Collection<V> values()
	{
		return d_treeMap.values();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m)
	{
		d_treeMap.putAll(m);
		d_hashMap.putAll(m);
	}

	@Override
	public void clear()
	{
		d_treeMap.clear();
		d_hashMap.clear();
	}
}
