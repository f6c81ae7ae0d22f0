/*
 * Configures theLinkedHashMap with the identity hasher, so that equal but distinct keys occupy
 * separate entries.
 */
package melvotra.util;

/**
 * A map that compares keys by reference, like {@link java.util.IdentityHashMap}, and iterates in insertion order.
 */
public class LinkedIdentityHashMap<K,V> extends theLinkedHashMap<K,V> {
	private static final long serialVersionUID = 1L;

	public LinkedIdentityHashMap() {
		super(IdentityHasher.INSTANCE);
	}

	public LinkedIdentityHashMap(int capacity) {
		super(capacity, IdentityHasher.INSTANCE);
	}
}
