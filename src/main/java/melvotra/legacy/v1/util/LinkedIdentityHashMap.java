/*
 * Reads an old linked identity map through the inherited stream format. It then puts in its place
 * a melvotra.util.LinkedIdentityHashMap holding the same entries in their stored order.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class LinkedIdentityHashMap<K,V> extends theLinkedHashMap<K,V> {
	private static final long serialVersionUID = 1L;

	private Object readResolve() throws ObjectStreamException {
		// The identity map is always built here, whatever hasher the stream stored.
		return fill(new melvotra.util.LinkedIdentityHashMap<>());
	}
}
