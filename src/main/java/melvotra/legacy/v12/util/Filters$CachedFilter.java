/*
 * Deserialization-only holder for a base predicate. readResolve swaps each instance that is read
 * for Predicates.cache applied to that predicate, while equals and hashCode compare by the wrapped
 * predicate alone.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Predicate;

import melvotra.util.Predicates;

@Deprecated
public class Filters$CachedFilter<T> implements Serializable
{
    static final long serialVersionUID = 1L;
    
    private Predicate<T> d_baseFilter;
    
    @Override
    public boolean equals(Object obj)
    {
        return (obj instanceof Filters$CachedFilter<?>
                && ((Filters$CachedFilter<?>) obj).d_baseFilter.equals(d_baseFilter));
    }
    
    @Override
    public int hashCode()
    {
        // The fixed XOR mask keeps this hash apart from the wrapped predicate's own hash.
        return d_baseFilter.hashCode() ^ 0x15623;
    }
    
    private Object readResolve() throws ObjectStreamException
    {
        return Predicates.cache(d_baseFilter);
    }
}
