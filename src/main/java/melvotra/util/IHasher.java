package melvotra.util;

import java.io.Serializable;

/**
 * A strategy for hashing and matching keys, in place of {@link Object#hashCode} and {@link Object#equals}.
 * Keys that are {@link #equal} must have the same {@link #hash}.
 */
public interface IHasher<V> extends Serializable {

	/** @return True iff {@code o1} and {@code o2} count as the same key. */
	public boolean equal(V o1, Object o2);

	/** @return The hash of {@code o}, which may be null. */
	public int hash(Object o);
}
