/*
 * Static factory for TypedProp that always supplies an empty tag set and, when asked, takes the
 * value class from the default value.
 */
package melvotra.util;

import java.util.Set;

/**
 * Factory methods for {@link TypedProp}.
 */
public final class TypedProps {

	private TypedProps() {}

	/** @return A property of {@code defVal}'s class, which must not be null. */
	@SuppressWarnings("unchecked")
	public static <T> TypedProp<T> newProp(Object key, T defVal) {
		// getClass gives the runtime class, so a default of Integer 5 yields a TypedProp<Integer>;
		// a null default throws NullPointerException here.
		return newProp(key, (Class<T>) defVal.getClass(), defVal);
	}

	/** @return A property without default value. */
	public static <T> TypedProp<T> newProp(Object key, Class<T> type) {
		return newProp(key, type, null);
	}

	public static <T> TypedProp<T> newProp(Object key, Class<T> type, T defVal) {
		// Set.of() is immutable, so no tags can be added later through this set.
		return new TypedProp<>(key, type, defVal, Set.of());
	}
}
