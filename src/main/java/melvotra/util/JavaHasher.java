/*
 * A hashing strategy with plain Java semantics, so that collections built on IHasher behave like
 * the java.util ones when given it.
 */
package melvotra.util;

import java.util.Objects;

/**
 * The Java strategy: keys match by {@link Object#equals} and hash by {@link Object#hashCode}; null is allowed.
 */
public class JavaHasher<V> implements IHasher<V> {
	private static final long serialVersionUID = 1L;

	/** A single shared, stateless instance that can be used for any element type. */
	public static final JavaHasher INSTANCE = new JavaHasher<>();

	@Override
	public boolean equal(V o1, Object o2) {
		return Objects.equals(o1, o2);
	}

	@Override
	public int hash(Object o) {
		// Null hashes to 0.
		return Objects.hashCode(o);
	}
}
