/*
 * Memoizes a function per input by keeping one SoftCachedValue holder per key in a map, and
 * computes a missing value through that holder. The map can be supplied by the caller; this class
 * only adds entries and never removes them.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class CachedFunction<T,R> implements Function<T, R> {

    private final Function<T,R> d_function;
    private final Map<T,SoftCachedValue<R>> d_cache;
    
    public CachedFunction(Function<T,R> function) {
        this(new HashMap<>(),function);
    }
    
    public CachedFunction(Map<T,SoftCachedValue<R>> cache, Function<T,R> function) {
        d_function = function;
        d_cache = cache;
    }
    
    @Override
    public R apply(T input) {
        SoftCachedValue<R> val = null;
        // The map lock is held only while the holder is looked up or created; the function itself
        // runs after the lock is released, inside the holder's computeIfAbsent.
        synchronized (d_cache) {
            val = d_cache.computeIfAbsent(input, (key) -> new SoftCachedValue<>());
        }
        return val.computeIfAbsent(() -> d_function.apply(input));
    }

}
