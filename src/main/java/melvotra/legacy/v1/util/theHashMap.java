/*
 * Reads an old hashed map's serialized form into a plain list of entries, and readResolve then
 * hands back a standard map built from it. The default fields come first, then the size and the
 * raw key and value pairs. Keys are hashed only when fill puts them into the target map, after the
 * whole stream has been read. Subclasses reuse fill and isIdentity to pick their own target map
 * type.
 */
package melvotra.legacy.v1.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.IdentityHasher;
import melvotra.util.PtrHasher;

/**
 * Legacy class to support serialized objects saved in older formats: reads the entries of an old
 * hashed map in their stored order, without hashing the keys while the stream is read.
 */
public class theHashMap<K,V> extends AbstractMap<K,V> implements Serializable {
	private static final long serialVersionUID = 362498820763181265L;

	int threshold;
	float loadFactor;
	IHasher<K> hasher;
	/**
	 * Field initializers do not run on deserialization, so this stays null until readObject
	 * assigns it.
	 */
	transient List<Map.Entry<K,V>> d_entries = new ArrayList<>();

	public IHasher<K> getHasher() {
		return hasher;
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet() {
		// Copies on every call, so changes to the returned set never reach d_entries.
		return new java.util.LinkedHashSet<>(d_entries);
	}

	/** Reads the bucket count, the size, then each key and value. */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// The stored bucket count is read only to keep the stream in step; the target map picks
		// its own capacity.
		s.readInt();
		// A size of zero gives an empty list and so an empty target map.
		int size = s.readInt();
		d_entries = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			d_entries.add(new SimpleEntry<>((K) s.readObject(), (V) s.readObject()));
	}

	/** Puts the entries into {@code map}, in their stored order. */
	<M extends Map<K,V>> M fill(M map) {
		for (Map.Entry<K,V> e : d_entries)
			map.put(e.getKey(), e.getValue());
		return map;
	}

	/**
	 * A null hasher fails both instanceof tests, so it counts as not identity.
	 */
	boolean isIdentity() {
		return hasher instanceof PtrHasher || hasher instanceof IdentityHasher;
	}

	/** A map that compared keys by reference becomes an IdentityHashMap, any other a HashMap. */
	private Object readResolve() throws ObjectStreamException {
		// Entries go in stored order; if two keys are equal under the target map's comparison, the
		// later value overwrites the earlier one.
		return isIdentity() ? fill(new IdentityHashMap<>()) : fill(new HashMap<>());
	}
}
