/*
 * Serialized combination of any number of predicates, which readResolve turns into Predicates.and
 * or Predicates.or over the whole array. Equality treats the array as unordered, through
 * Filters.setsEqual.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Predicate;

import melvotra.util.Predicates;

@Deprecated
public class Filters$MultiCompoundFilter<T> implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public Filters$Logic logic;
    
    public Predicate<T>[] filters;
    
    @Override
    public int hashCode()
    {
        int n = this.logic.hashCode();
        // Adding the element hashes, with int overflow wrapping, gives the same value for any
        // ordering, consistent with the order-insensitive equals.
        for (Predicate<?> pred : this.filters)
            n += pred.hashCode();
        return n ^ 0x92548aa3;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        return (obj == this
                || obj instanceof Filters$MultiCompoundFilter<?> && ((Filters$MultiCompoundFilter<?>) obj).logic == this.logic
                && Filters.setsEqual((((Filters$MultiCompoundFilter<?>) obj)).filters, this.filters));
    }
    
    private Object readResolve() throws ObjectStreamException
    {
        // Same dispatch as the two-operand form: only ACCEPT_ALL maps to and.
        switch (logic)
        {
            case ACCEPT_ALL:
                return Predicates.and(filters);
            case ACCEPT_ANY:
            default:
                return Predicates.or(filters);
        }
    }
}
