package melvotra.util;

/**
 * A strategy for object identity based like {@link IdentityHashMap} and {@link System#identityHashCode(Object)}.
 */
public final class IdentityHasher<V> implements IHasher<V> {
	private static final long serialVersionUID = 2060692526600760169L;

	/**
	 * This is a single shared, stateless instance that can be used for any element type.
	 */
	public static final IdentityHasher INSTANCE = new IdentityHasher<>();

	@Override
	public boolean equal(V o1, Object o2) {
		// Reference comparison pairs with identityHashCode, so objects that compare equal here
		// always hash alike.
		return o1 == o2;
	}
	
	@Override
	public int hash(Object o) {
		return System.identityHashCode(o);
	}
	
}
