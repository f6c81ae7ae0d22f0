/*
 * Keeps every mapping in both a hash map and a tree map. Lookups go to the hash map, while
 * iteration through entrySet, keySet and values walks the tree in key order. put, remove, putAll
 * and clear write to both maps, tree first. The entry view's iterator removal and setValue also
 * reach both maps, so the two stay in step as long as changes go through these methods.
 */
package melvotra.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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

	/**
	 * TreeMap(Map) orders by the keys' natural ordering, so keys copied in here must be
	 * Comparable.
	 */
	public SortedMap(Map<? extends K, ? extends V> m)
	{
		d_hashMap = new HashMap<K, V>(m);
		d_treeMap = new TreeMap<K, V>(m);
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet()
	{
		// A view of the tree whose removals and setValue also reach the hash map.
		return new AbstractSet<java.util.Map.Entry<K, V>>()
		{
			@Override
			public Iterator<java.util.Map.Entry<K, V>> iterator()
			{
				final Iterator<java.util.Map.Entry<K, V>> it = d_treeMap.entrySet().iterator();
				return new Iterator<java.util.Map.Entry<K, V>>()
				{
					// Remembers the key of the entry last returned by next, because the tree
					// iterator's remove does not say which key it removed.
					private K d_lastKey;

					@Override
					public boolean hasNext()
					{
						return it.hasNext();
					}

					@Override
					public java.util.Map.Entry<K, V> next()
					{
						final java.util.Map.Entry<K, V> e = it.next();
						d_lastKey = e.getKey();
						return new SimpleEntry<K, V>(e)
						{
							@Override
							public V setValue(V value)
							{
								super.setValue(value);
								// The entry is a copy, so super.setValue alone changes neither
								// map. put updates both maps and returns the hash map's previous
								// value.
								return put(getKey(), value);
							}
						};
					}

					@Override
					public void remove()
					{
						it.remove();
						d_hashMap.remove(d_lastKey);
					}
				};
			}

			@Override
			public int size()
			{
				return d_treeMap.size();
			}
		};
	}

	@Override
	public V get(Object key)
	{
		// Lookups use the keys' equals and hashCode, not the tree's comparator.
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
		// The views all go through entrySet, so iteration follows key order and removals reach
		// both maps.
		return super.keySet();
	}

	@Override
	public Collection<V> values()
	{
		return super.values();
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
