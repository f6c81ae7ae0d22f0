/*
 * Configures theLinkedHashSet with the identity hasher, so that equal but distinct elements are
 * all kept, in the order first added.
 */
package melvotra.util;

import java.util.Collection;

/**
 * A set that compares elements by reference, like {@link IdentityHashSet}, and iterates in insertion order.
 */
public class LinkedIdentityHashSet<E> extends theLinkedHashSet<E> {
	private static final long serialVersionUID = 1L;

	public LinkedIdentityHashSet() {
		super(IdentityHasher.INSTANCE);
	}

	public LinkedIdentityHashSet(int capacity) {
		super(capacity, IdentityHasher.INSTANCE);
	}

	public LinkedIdentityHashSet(Collection<? extends E> c) {
		// The elements of c are added by reference, so duplicates in c collapse only when they are
		// the same object.
		super(IdentityHasher.INSTANCE, c);
	}

	@Override
	@SuppressWarnings("unchecked")
	public LinkedIdentityHashSet<E> clone() {
		return (LinkedIdentityHashSet<E>) super.clone();
	}
}
