/*
 * Predicate that accepts an object whose runtime class is the given class or a subtype of it; two
 * filters are equal when they hold the same Class object.
 */
package melvotra.util;

/**
 * Accepts the instances of a class.
 */
public class TypeFilter<T> extends APredicate<Object> {
	static final long serialVersionUID = 1L;

	private final Class<T> d_type;

	public TypeFilter(Class<T> type) {
		d_type = type;
	}

	@Override
	public boolean test(Object obj) {
		// isInstance returns false for null, so null is never accepted.
		return d_type.isInstance(obj);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TypeFilter && ((TypeFilter<?>) obj).d_type == d_type;
	}

	@Override
	public int hashCode() {
		return d_type.hashCode();
	}
}
