package melvotra.util;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * Object-based property value.
 * @apiNote
 * This is optimized for minimal memory and CPU overhead in the "uniform value" case. (Two references.)
 * @param <T> type of property values.
 */
public final class PropValue<T> {
    //VERY compact representation
    
    /* variants:
     * plain value (possibly null): uniform value
     * SpecialType.NON_UNIFORM: nonuniform
     * SpecialType.UNSUPPORTED: unsupported
     */
    private static final PropValue<?> NULL = new PropValue<>(null);

    /**
     * Holds either the plain value, which may be null, or one of the SpecialType constants. Any
     * SpecialType stored here means there is no value.
     */
    private final Object d_val;
    
    /**
     * Package-private so SpecialType can build its own sentinel instances. Other callers go
     * through of(), ofNull(), nonUniform() or unsupported().
     */
    PropValue(Object val) {
        d_val = val;
    }
    
    @Override public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof PropValue)) return false;
        // Sentinels compare by their SpecialType constant, so nonUniform() equals only another
        // nonUniform(). All null-holding instances are equal.
        return Objects.equals(d_val, ((PropValue<?>)other).d_val);
    }
    
    @Override public int hashCode() {
        return Objects.hashCode(d_val);
    }
    
    /**
     * If the PropValue is "empty". An empty PropValue is missing/non-uniform. A null value is "present"!
     * @return If the value is considered "empty"
     */
    public boolean isEmpty() {
        // A stored null is not a SpecialType, so of(null) counts as present, not empty.
        return d_val instanceof SpecialType;
    }
    
    /**
     * Inverse of {@link #isEmpty()}.
     * @return The inverse of {@link #isEmpty()}.
     */
    public boolean isPresent() {
        return !isEmpty();
    }
        
    /**
     * If a uniform value exists
     * @return not[missing || non-uniform]
     */
    public boolean isUniform() {
        // Same test as isPresent(), so an unsupported value also counts as not uniform.
        return !isEmpty();
    }
    
    /**
     * If the value is non-uniform.
     * @return Whether the property is non-uniform.
     */
    public boolean isNonUniform() {
        return d_val == SpecialType.NON_UNIFORM;
    }
    
    /**
     * If the value is supported.
     * @return Whether the value was supported.
     */
    public boolean isSupported() {
        // A non-uniform value still counts as supported. Only the UNSUPPORTED sentinel returns
        // false.
        return d_val != SpecialType.UNSUPPORTED;
    }
    
    /**
     * If the value is not supported.
     * @return Whether the value was unsupported.
     */
    public boolean isUnsupported() {
        return d_val == SpecialType.UNSUPPORTED;
    }
    
    /**
     * Gets the inner value. Throws if substed or missing.
     * @return The value that's stored.
     * @exception java.util.NoSuchElementException If missing.
     */
    public T get() {
        if(d_val instanceof SpecialType) throw new NoSuchElementException("No value present");
        return (T) d_val;
    }
        
    /**
     * Gets the inner value or a default. The default may be null.
     * @param other default value to get.
     * @return default if the value doesn't exist; otherwise the value that's stored.
     */
    public T orElse(T other) {
        // Both sentinels, non-uniform and unsupported, yield other.
        if(d_val instanceof SpecialType sType) return other;
        return (T) d_val;
    }
    
    /**
     * Gets the inner value or a default. The default may be null.
     * @param supplier default-supplier for default value.
     * @return default if the value is missing; otherwise the value that's stored.
     */
    public T orElseGet(Supplier<T> supplier) {
        if(d_val instanceof SpecialType sType) return supplier.get();
        return (T) d_val;
    }
    
    /**
     * Gets the inner value or a default. The default may be null.
     * @param <X> Type of exception thrown.
     * @param supplier The supplier of the exception to be thrown.
     * @return default if the value is missing; otherwise the value that's stored.
     * @exception X If the value is missing.
     */
    public <X extends Throwable> T orElseThrow(Supplier<X> supplier) throws X {
        if(d_val instanceof SpecialType) throw supplier.get();
        return (T) d_val;
    }
    
    /**
     * Gets the inner value or throws {@link java.util.NoSuchElementException}.
     * @return The value that's stored.
     * @exception NoSuchElementException If the value was missing.
     */
    public T orElseThrow() {
        if(d_val instanceof SpecialType) throw new NoSuchElementException("No value present");
        return (T) d_val;
    }
    
    /**
     * If value uniform, handle it.
     * @param consumer Sticking point.
     */
    public void ifUniform(Consumer<T> consumer) {
        if(isUniform()) consumer.accept((T) d_val);
    }
    
    /**
     * Gets a stream of the present value!
     * @return A stream of either no value or the present value. Not the standard Java interpretation!
     */
    public Stream<T> stream() {
        // A present null gives a one-element stream holding null, unlike Optional.stream().
        if(isEmpty()) return Stream.empty();
        return Stream.of((T) d_val);
    }
    
    /**
     * If a uniform value exists, maps it and returns that mapped value. Otherwise, the reason for missing is forwarded.
     * @param <U> The type to convert to (retype & remap).
     * @param mapper The value-converter function.
     * @apiNote ownVal.map(x -&gt; x * 3).orElse(otherVal.map(x -&gt; x * 5))
     * @return The property value repackaged with a different type and/or value.
     */
    public <U> PropValue<U> map(Function<? super T, ? extends U> mapper) {
        // Returns the shared sentinel of the same kind, so the reason for missing survives the
        // type change. The mapper is not called.
        if(d_val instanceof SpecialType sType) return (PropValue<U>) sType.propValue;
        // A null result from the mapper becomes the shared null instance through of().
        return of(mapper.apply((T) d_val));
    }
    
    /**
     * If a uniform value exists, maps it and returns that mapped value. Otherwise, the reason for missing is forwarded.
     * @param <U> The type to convert to (retype &amp; remap).
     * @param mapper The value-converter function.
     * @apiNote
     * ownVal.map(x -&gt; x * 3).orElse(otherVal.map(x -&gt; x * 5))
     * 
     * This is most valuable to keep a var non-null by flatmapping it with a default value expected to be non-null.
     * @return The property value repackaged with a different type and/or value.
     */
    public <U> PropValue<U> flatMap(Function<? super T, PropValue<U>> mapper) {
        if(d_val instanceof SpecialType sType) return (PropValue<U>) sType.propValue;
        // The mapper's result is returned as is, so it may itself be a sentinel.
        return mapper.apply((T) d_val);
    }
    
    /**
     * Filter a passing value and forward all other values.
     * @param predicate The predicate to test 
     * @param notThere The forwarded value if it failed the test.
     * @return The property value (itself) if it passed the test. Otherwise the forwarding value.
     */
    public PropValue<T> filter(Predicate<? super T> predicate, PropValue<T> notThere) {
        // Sentinels pass through unchanged. notThere only replaces a present value that fails the
        // predicate.
        if(d_val instanceof SpecialType) return this;
        if(predicate.test((T) d_val)) return this;
        return notThere;
    }
    
    /**
     * Nice string.
     * @return "PropValue[val]"
     */
    @Override
    public String toString() {
        if(d_val == null) return "PropValue[null]";
        // Sentinels print only their name, for example "PropValue.nonuniform", with no brackets.
        if(d_val instanceof SpecialType sType) return sType.name;
        return "PropValue[" + d_val + "]";
    }
    
    /**
     * If val is null, returns the shared null prop-val.
     * @param <T> The type.
     * @param val The value to encase.
     * @return A <code>PropValue</code> holding the values specified.
     */
    public static <T> PropValue<T> of(T val) {
        // Every null value shares the single NULL instance, so a null never allocates.
        return (val == null ? ofNull() : new PropValue<>(val));
    }
    
    /**
     * Returns prop-val holding a null value.
     * @param <T> Type of prop-val.
     * @return Prop-val holding a null value.
     */
    public static <T> PropValue<T> ofNull() {
        return (PropValue<T>) NULL;
    }
    
    /**
     * Returns prop-val holding the val if the val is non-null or a "nonuniform" if the val is null.
     * @param <T> The type.
     * @param val The non-uniform value.
     * @return Depending on whether the val is null, sentinel nonuniform prop-val or a prop-val with val stored.
     */
    public static <T> PropValue<T> nullIsNonUniform(T val) {
        // Unlike of(), null here means non-uniform rather than a present null.
        if(val == null) return nonUniform();
        return of(val);
    }
    
    /**
     * Returns the sentinel "nonuniform" prop-val.
     * @param <T> The type.
     * @return sentinel nonuniform prop-val.
     */
    public static <T> PropValue<T> nonUniform() {
        // The cast is unchecked but holds because the sentinel carries no T.
        return (PropValue<T>) SpecialType.NON_UNIFORM.propValue;
    }
    
    /**
     * Returns the sentinel "unsupported" prop-val.
     * @param <T> The type.
     * @return sentinel not-supported prop-val.
     */
    public static <T> PropValue<T> unsupported() {
        return (PropValue<T>) SpecialType.UNSUPPORTED.propValue;
    }
}
