package melvotra.util;

/**
 * Pointer-based hasher.
 * @param <T> Key type to associate with this hasher.
 */
@Deprecated
public class PtrHasher<T> extends JavaHasher<T> {

    static final long serialVersionUID = 1L;

    @Override
    public boolean equal(T k, Object v) {
        // Uses identity, not equals, so two equal but distinct keys count as different.
        return k == v;
    }
}
