/*
 * Reads an old hashed set's serialized form, hasher first, into a list of elements, and
 * readResolve then puts a standard set in its place. The list backs iterator and size, so the
 * object works as an AbstractSet. That is how the target set constructors copy it.
 */
package melvotra.legacy.v1.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import melvotra.util.IHasher;
import melvotra.util.IdentityHashSet;
import melvotra.util.IdentityHasher;
import melvotra.util.PtrHasher;

/**
 * Legacy class to support serialized objects saved in older formats: reads the elements of an old
 * hashed set in their stored order, without hashing them while the stream is read.
 */
public class theHashSet<E> extends AbstractSet<E> implements Serializable, Set<E> {
	static final long serialVersionUID = -5024744406713321676L;

	/**
	 * Transient, and field initializers do not run on deserialization, so this field and d_elems
	 * stay null until readObject assigns them.
	 */
	private transient IHasher<E> d_hasher;
	private transient List<E> d_elems = new ArrayList<>();

	public IHasher<E> getHasher() {
		return d_hasher;
	}

	@Override
	public Iterator<E> iterator() {
		return d_elems.iterator();
	}

	@Override
	public int size() {
		return d_elems.size();
	}

	/** Reads the hasher, capacity, load factor, size and elements. */
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		d_hasher = (IHasher<E>) s.readObject();
		// Capacity and load factor are read only to advance the stream; the resulting sets choose
		// their own.
		s.readInt();
		s.readFloat();
		int size = s.readInt();
		d_elems = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			d_elems.add((E) s.readObject());
	}

	/** A set that compared by reference becomes an {@link IdentityHashSet}, any other a HashSet. */
	private Object readResolve() throws ObjectStreamException {
		// Copying through the collection constructors hashes each element only now, after the
		// whole stream has been read; elements that compare equal collapse into one.
		if (d_hasher instanceof PtrHasher || d_hasher instanceof IdentityHasher)
			return new IdentityHashSet<E>(this);
		return new HashSet<E>(this);
	}
}
