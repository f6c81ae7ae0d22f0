package melvotra.util;

/**
 * Can be used to mark a null value as an actual value instead of just the absence of a value.
 */
public class Nullable<T> {
    // fields
    public static final Nullable<?> NULL = new Nullable<>(null);

    public final T val;


    // construction
    private Nullable(T val) {
        this.val = val;
    }


    // methods
    public static <T> Nullable<T> getNull() {
        @SuppressWarnings("unchecked")
        Nullable<T> cast = (Nullable<T>)NULL;
        return cast;
    }


    public static <T> Nullable<T> of(T val) {
        if (val == null) {
            // Every null maps to the single NULL instance, so it can be compared with ==.
            return getNull();
        }
        return new Nullable<>(val);
    }
}
