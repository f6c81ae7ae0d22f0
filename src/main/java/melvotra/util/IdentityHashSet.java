/*
 * Keeps a set of objects compared by reference rather than by equals. Each object is stored as a
 * key of an IdentityHashMap with a null value, and the Set methods are forwarded to that map or
 * its key view. Two objects that are equal but distinct are both kept.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * A {@link Set} implementation that compares objects using reference equality instead of {@link Object#equals}.
 */
public class IdentityHashSet<T> implements Serializable, Set<T> {
	
	static final long serialVersionUID = 1L;
	/**
	 * Only the keys matter, and every value stays null.
	 */
	private final IdentityHashMap<T,T> d_map;
	
	public IdentityHashSet() {
		d_map = new IdentityHashMap<>();
	}
	
	public IdentityHashSet(int expectedSize) {
		d_map = new IdentityHashMap<>(expectedSize);
	}
	public IdentityHashSet(Collection<? extends T> collection) {
		// The map is sized from the collection, and add drops repeated references so each object
		// appears once.
		d_map = new IdentityHashMap<>(collection.size());
		for (T t : collection)
			add(t);
	}

	@Override
	public int size() {
		return d_map.size();
	}

	@Override
	public boolean isEmpty() {
		return d_map.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return d_map.containsKey(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (Object o : c)
			if(!contains(o))
				return false;
		return true;
	}

	@Override
	public Iterator<T> iterator() {
		return d_map.keySet().iterator();
	}

	@Override
	public Object[] toArray() {
		return d_map.keySet().toArray();
	}

	@Override
	public <T2> T2[] toArray(T2[] a) {
		return d_map.keySet().toArray(a);
	}

	@Override
	public boolean add(T e) {
		// This check is needed because put stores null, so its return value cannot tell a new key
		// from an existing one.
		if (d_map.containsKey(e))
			return false;
		d_map.put(e, null);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		boolean modified = false;
		for (T t : c)
			modified |= add(t);
		return modified;
	}
	
	@Override
	public boolean remove(Object o) {
		// Removal through the key view matches by reference, the same way contains does.
		return d_map.keySet().remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return d_map.keySet().removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return d_map.keySet().retainAll(c);
	}

	@Override
	public void clear() {
		d_map.clear();
	}
	
	@Override
	public int hashCode() {
		// hashCode is delegated to the key view, so hashing follows the map's rules rather than
		// each element's own hashCode.
		return d_map.keySet().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else 
			if(!(obj instanceof java.util.Set<?>))
				return false;
		
		return d_map.keySet().equals(obj);
	}

	@Override
	public String toString() {
		return d_map.keySet().toString();
	}
}
