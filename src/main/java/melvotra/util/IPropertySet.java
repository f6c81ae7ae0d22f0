package melvotra.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Represents a collection of properties that can be keyed to an arbitrary collection of objects, each with their own unique type. 
 * <b>Warning:</b> It assumes that any two {@link Prop} with an equals key are also equal themselves.
 */
public interface IPropertySet {

	/**
	 * Defines a value for {@code prop}.
	 */
	public <T> void set(Prop<T> prop, T value);
	
	/**
	 * Defines {@code value} for {@code prop} if it differs from {@link Prop#defVal}, else removes any definition.
	 */
	public default <T> void setIfNotDefault(Prop<T> prop, T value) {
		// Objects.equals treats null as equal to a null defVal, so a null value removes the
		// definition in that case.
		if (!Objects.equals(prop.defVal, value))
			set(prop, value);
		else
			remove(prop);
	}
	
	/**
	 * @return True iff there is a value for {@code prop}.
	 */
	public <T> boolean isDefined(Prop<T> prop);
	
	/**
	 * Removes any definition for {@code prop}.
	 */
	public <T> void remove(Prop<T> prop);
	
	/**
	 * @return The value for {@code prop}, if any. May be equal to {@link Prop#defVal}, and may be null.
	 */
	public <T> T get(Prop<T> prop);
	
	/**
	 * Gets the keys of all properties defined for this identified set.
	 */
	public default Set<?> getDefinedKeys() throws UnsupportedOperationException {
		// Implementations that support key listing must override this; the default always throws.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * For each {@link Prop} in {@code keys}, assigns the value from {@code other} if set, else removes any assigned value.
	 */
	public default void merge(IPropertySet other, Stream<? extends Prop<?>> keys) {
		keys.forEach(key -> merge(other, key));
	}
	
	/**
	 * For each {@link Prop} in {@code keys}, assigns the value from {@code other} if set, else removes any assigned value.
	 */
	public default void merge(IPropertySet other, Iterator<? extends Prop<?>> keys) {
		while (keys.hasNext())
			merge(other, keys.next());
	}
	
	/**
	 * For each {@link Prop} in {@code keys}, assigns the value from {@code other} if set, else removes any assigned value.
	 */
	public default void merge(IPropertySet other, Collection<? extends Prop<?>> keys) {
		for (Prop<?> key : keys)
			merge(other, key);
	}
	
	/**
	 * For each {@link Prop} in {@code keys}, assigns the value from {@code other} if set, else removes any assigned value.
	 */
	public default void merge(IPropertySet other, Prop<?>... keys) {
		for (Prop<?> key : keys)
			merge(other, key);
	}
	
	/**
	 * For {@link Prop} {@code key}, assigns the value from {@code other} if set, else removes any assigned value.
	 */
	public default <T> void merge(IPropertySet other, Prop<T> key) {
		// Definedness is tested with isDefined rather than a null get. A property explicitly set
		// to null is therefore copied as null, not removed.
		if (!other.isDefined(key))
			remove(key);
		else
			set(key, other.get(key));
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has equal values in this and {@code other},
	 *         comparison is based on {@link Objects#equals}.
	 */
	public default boolean compare(IPropertySet other, Prop<?>... keys) {
		return compare(other, Stream.of(keys));
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has equal values in this and {@code other},
	 *         comparison is based on {@link Objects#equals}.
	 */
	public default boolean compare(IPropertySet other, Collection<? extends Prop<?>> keys) {
		for (Prop<?> key : keys) {
			// Only the values returned by get are compared, not whether each property is defined.
			if (!Objects.equals(get(key), other.get(key)))
				return false;
		}
		return true;
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has equal values in this and {@code other},
	 *         comparison is based on {@link Objects#equals}.
	 */
	public default boolean compare(IPropertySet other, Stream<? extends Prop<?>> keys) {
		// The same tester is used for every key; the prop argument is ignored.
		return compare(other, keys, p -> Objects::equals);
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has matching values in this and {@code other},
	 *         comparison is based on {@code getTester}.
	 */
	public default boolean compare(IPropertySet other, Stream<? extends Prop<?>> keys, Function<? super Prop<?>, BiPredicate<Object,Object>> getTester) {
		// allMatch stops at the first mismatch. An empty key stream compares as true.
		return keys.allMatch(key -> getTester.apply(key).test(get(key), other.get(key)));
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has matching values in this and {@code other},
	 *         comparison is based on {@code theUtil.robustEqual} with {@code visitedPairs}.
	 */
	public default boolean cyclicCompare(IPropertySet other, Stream<? extends Prop<?>> keys, HashSet<UnorderedPair<Object, Object>> visitedPairs) {
		// One visitedPairs set is shared by every key's comparison, so pairs recorded for one key
		// stay visible for later keys.
		return compare(other, keys, p -> (Object a, Object b) -> theUtil.robustEqual(a, b, visitedPairs));
	}
	
	/**
	 * @return True iff each {@link Prop} in {@code keys} has matching values in this and {@code other},
	 *         comparison is based on {@code theUtil.robustEqual}.
	 */
	public default boolean surrogateCompare(IPropertySet other, Stream<? extends Prop<?>> keys) {
		return cyclicCompare(other, keys, new HashSet<>());
	}
	
	/**
	 * @return A hash of the values for {@code keys}.
	 */
	public default int hash(Collection<? extends Prop<?>> keys) {
		// Value hashes are summed onto a fixed seed, so key order does not matter. With no keys
		// the result is the seed, and null values add 0.
		int hash = -131878941;
		for (Prop<?> key : keys) {
			hash += Objects.hashCode(get(key));
		}
		return hash;
	}
	
	/** Gets all declared, publicly static {@link Prop}. */
	public static List<Prop<?>> getAllDeclaredPublicStaticProps(Class cls) {
		return (List) theUtil.getAllDeclaredPublicStaticMembers(cls, Prop.class);
	}
	
	/**
	 * Creates a mapping from {@link Prop#key} values to {@link Prop} objects.
	 */
	public static <T extends Prop<?>> Map<Object, T> getKeyToPropMap(Collection<T> props) {
		Map<Object, T> map = new LinkedHashMap<>();
		
		for (T prop: props) {
			// A key may repeat only as the very same Prop instance. The LinkedHashMap keeps
			// first-insertion order of keys.
			assert !map.containsKey(prop.key) || map.get(prop.key) == prop;
			map.put(prop.key, prop);
		}
		return map;
	}

	/**
	 * Represents an abstract property key with a default value.
	 */
	public static class Prop<T> {

		/** Arbitrary identifier used to map to and from the external representation of properties. It does not have to be unique. */
		public final Object key;
		
		/** A default value for the property; not all property sources may use this value. */
		public final T defVal;
		
		public Prop(Object key, T defVal) {
			this.key = key;
			this.defVal = defVal;
		}
		
		@Override
		public String toString() {
			// Throws NullPointerException when key is null.
			return key.toString();
		}

	}

}
