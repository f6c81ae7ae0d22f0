/*
 * A Map backed by an ArrayList of SimpleEntry objects. Every lookup, put and remove scans the list
 * through find, comparing keys with Objects.equals, so each operation takes time linear in the
 * size, and null keys and values are allowed. New keys are appended, so iteration follows first
 * insertion.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A small map kept as a list of entries in insertion order and searched linearly: lighter than a
 * hash map for the few keys it is meant for.
 */
public class ListMap<K, V> extends AbstractMap<K, V> implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	private ArrayList<SimpleEntry<K, V>> d_entries;

	public ListMap() {
		// Room for two entries keeps an empty or tiny map small.
		d_entries = new ArrayList<>(2);
	}

	public ListMap(Map<? extends K, ? extends V> m) {
		d_entries = new ArrayList<>(m.size());
		putAll(m);
	}

	private SimpleEntry<K, V> find(Object key) {
		for (SimpleEntry<K, V> e : d_entries) {
			if (Objects.equals(e.getKey(), key))
				return e;
		}
		return null;
	}

	@Override
	public int size() {
		return d_entries.size();
	}

	@Override
	public boolean containsKey(Object key) {
		return find(key) != null;
	}

	@Override
	public V get(Object key) {
		SimpleEntry<K, V> e = find(key);
		return e == null ? null : e.getValue();
	}

	@Override
	public V put(K key, V value) {
		SimpleEntry<K, V> e = find(key);
		if (e != null)
			return e.setValue(value);
		d_entries.add(new SimpleEntry<>(key, value));
		return null;
	}

	@Override
	public V remove(Object key) {
		SimpleEntry<K, V> e = find(key);
		if (e == null)
			return null;
		d_entries.remove(e);
		return e.getValue();
	}

	@Override
	public void clear() {
		d_entries.clear();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		// The view reads d_entries live, so removing through its iterator changes this map and
		// setValue on an entry writes through.
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return (Iterator) d_entries.iterator();
			}

			@Override
			public int size() {
				return d_entries.size();
			}
		};
	}

	@Override
	@SuppressWarnings("unchecked")
	public ListMap<K, V> clone() {
		try {
			ListMap<K, V> clone = (ListMap<K, V>) super.clone();
			// Each entry is copied, so setValue on the clone leaves this map's entries alone; the
			// keys and values themselves are shared.
			clone.d_entries = new ArrayList<>(d_entries.size());
			for (SimpleEntry<K, V> e : d_entries)
				clone.d_entries.add(new SimpleEntry<>(e));
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
