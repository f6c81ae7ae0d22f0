/*
 * Reads an old linked map in theHashMap's format plus its accessOrder flag, then puts in its place
 * a linked map that keeps the stored entry order.
 */
package melvotra.legacy.v1.util;

import java.io.ObjectStreamException;
import java.util.LinkedHashMap;

/**
 * Legacy class to support serialized objects saved in older formats.
 */
public class theLinkedHashMap<K,V> extends theHashMap<K,V> {
	private static final long serialVersionUID = 3801124242820219131L;

	boolean accessOrder;

	/** Becomes a LinkedIdentityHashMap if it compared keys by reference, else a LinkedHashMap. */
	private Object readResolve() throws ObjectStreamException {
		// The LinkedHashMap gets the default capacity 16 and load factor .75 but keeps the stored
		// accessOrder.
		return isIdentity() ? fill(new melvotra.util.LinkedIdentityHashMap<>()) : fill(new LinkedHashMap<>(16, .75f, accessOrder));
	}
}
