/*
 * Serialized negation of one predicate. readResolve replaces it with a Predicates$Negate wrapping
 * the stored filter, and equality and hashing depend only on that filter.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Predicate;

import melvotra.util.Predicates$Negate;

@Deprecated
public class Filters$InvertFilter<T> implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public Predicate<T> filter;
    
    @Override
    public int hashCode()
    {
        // The constant XOR keeps an inverted filter's hash different from the wrapped filter's
        // hash.
        return 0x61234f3 ^ this.filter.hashCode();
    }
    
    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Filters$InvertFilter<?> && ((Filters$InvertFilter<?>) obj).filter.equals(filter);
    }
    
    private Object readResolve() throws ObjectStreamException
    {
        return new Predicates$Negate<T>(filter);
    }
}
