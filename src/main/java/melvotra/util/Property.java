package melvotra.util;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Object-based property value.
 * @apiNote
 * This is optimized for minimal memory and CPU overhead in the "uniform value" case. (Two references.)
 * @param <T> type of property values.
 */
public class Property<T> {
    /**
     * Private marker objects compared by identity. No caller value can be identical to them, so
     * any real value, null included, counts as uniform.
     */
    private final static Object NOT_SUPPORTED_VAL = new Object();
    private final static Object NON_UNIFORM_VAL = new Object();
    /**
     * Raw shared sentinels, handed out under any T by nonUniform() and notSupported().
     */
    private final static Property N_SUPPORTED = new Property<>(NOT_SUPPORTED_VAL);
    private final static Property N_UNIFORM = new Property<>(NON_UNIFORM_VAL);

    private final Object d_val;
    
    private Property(Object val) {
        d_val = val;
    }
    
    @Override public boolean equals(Object other) {
        if(this == other) return true;
        if(!(other instanceof Property)) return false;
        // The two sentinels hold distinct markers, so a non-uniform never equals a not-supported.
        return Objects.equals(d_val, ((Property<?>)other).d_val);
    }
    
    @Override public int hashCode() {
        return Objects.hashCode(d_val);
    }
    
    /**
     * If a uniform value exists
     * @return not[missing || non-uniform]
     */
    public boolean isUniform() {
        // Both sides are plain reference checks, so evaluating both with & gives the same result
        // as &&.
        return (d_val != NOT_SUPPORTED_VAL) & (d_val != NON_UNIFORM_VAL);
    }
    
    /**
     * If the value is supported.
     * @return Whether the value was supported.
     */
    public boolean isSupported() {
        // A non-uniform value still counts as supported.
        return d_val != NOT_SUPPORTED_VAL;
    }
    
    /**
     * Gets the inner value. Throws if substed or missing.
     * @return The value that's stored.
     * @exception java.util.NoSuchElementException If missing.
     */
    public T get() {
        if(d_val != NOT_SUPPORTED_VAL & d_val != NON_UNIFORM_VAL) return (T) d_val;
        throw new NoSuchElementException("No value present");
    }
        
    /**
     * Gets the inner value or a default. The default may be null.
     * @param other default value to get.
     * @return default if the value doesn't exist; otherwise the value that's stored.
     */
    public T orElse(T other) {
        if(d_val != NOT_SUPPORTED_VAL & d_val != NON_UNIFORM_VAL) return (T) d_val;
        return other;
    }
    
    /**
     * Gets the inner value or a default. The default may be null.
     * @param supplier default-supplier for default value.
     * @return default if the value is missing; otherwise the value that's stored.
     */
    public T orElseGet(Supplier<T> supplier) {
        if(d_val != NOT_SUPPORTED_VAL & d_val != NON_UNIFORM_VAL) return (T) d_val;
        return supplier.get();
    }
    
    /**
     * Gets the inner value or a default. The default may be null.
     * @param <X> Type of exception thrown.
     * @param supplier The supplier of the exception to be thrown.
     * @return default if the value is missing; otherwise the value that's stored.
     * @exception X If the value is missing.
     */
    public <X extends Throwable> T orElseThrow(Supplier<X> supplier) throws X {
        if(d_val != NOT_SUPPORTED_VAL & d_val != NON_UNIFORM_VAL) return (T) d_val;
        throw supplier.get();
    }
    
    /**
     * If value uniform, handle it.
     * @param consumer Sticking point.
     */
    public void ifUniform(Consumer<T> consumer) {
        if(isUniform()) consumer.accept((T) d_val);
    }
    
    /**
     * If a uniform value exists, maps it and returns that mapped value. Otherwise, the reason for missing is forwarded.
     * @param <U> The type to convert to (retype & remap).
     * @param mapper The value-converter function.
     * @apiNote ownVal.map(x -&gt; x * 3).orElse(otherVal.map(x -&gt; x * 5))
     * @return The property value repackaged with a different type and/or value.
     */
    public <U> Property<U> map(Function<? super T, ? extends U> mapper) {
        // The sentinel kind is kept across the type change, and the mapper is not called.
        if(d_val == NON_UNIFORM_VAL) return nonUniform();
        if(d_val == NOT_SUPPORTED_VAL) return notSupported();
        // A null result is wrapped as a present null, not turned into non-uniform.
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
    public <U> Property<U> flatMap(Function<? super T, Property<U>> mapper) {
        if(d_val == NON_UNIFORM_VAL) return nonUniform();
        if(d_val == NOT_SUPPORTED_VAL) return notSupported();
        return mapper.apply((T) d_val);
    }
    
    /**
     * Wraps the val as is, even if it is null.
     * @param <T> The type.
     * @param val The value to encase.
     * @return A <code>Property</code> holding the values specified.
     */
    public static <T> Property<T> of(T val) {
        // Unlike PropValue.of(), each null gets its own instance rather than a shared one.
        return new Property<>(val);
    }
    
    /**
     * Returns prop-val holding the val if the val is non-null or a "nonuniform" if the val is null.
     * @param <T> The type.
     * @param val The non-uniform value.
     * @return Depending on whether the val is null, sentinel nonuniform prop-val or a prop-val with val stored.
     */
    public static <T> Property<T> ofNullable(T val) {
        // Null means non-uniform here. Use of() to keep a null as a value.
        if(val == null) return nonUniform();
        return of(val);
    }
    
    /**
     * Returns the sentinel "nonuniform" prop-val.
     * @param <T> The type.
     * @return sentinel nonuniform prop-val.
     */
    public static <T> Property<T> nonUniform() {
        // The single shared sentinel. Its raw type makes the return an unchecked conversion.
        return N_UNIFORM;
    }
    
    /**
     * Returns the sentinel "not supported" prop-val.
     * @param <T> The type.
     * @return sentinel not-supported prop-val.
     */
    public static <T> Property<T> notSupported() {
        return N_SUPPORTED;
    }
}
