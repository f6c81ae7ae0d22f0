/*
 * Serialized form of a two-predicate combination, which readResolve turns into Predicates.and or
 * Predicates.or according to logic. Equality ignores operand order, so a filter with f1 and f2
 * swapped still compares equal, and hashCode stays consistent with that.
 */
package melvotra.legacy.v12.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.function.Predicate;

import melvotra.util.Predicates;

@Deprecated
public class Filters$CompoundFilter<T> implements Serializable
{
    static final long serialVersionUID = 1L;
    
    public Filters$Logic logic;
    
    public Predicate<? super T> f1;
    
    public Predicate<? super T> f2;
    
    @Override
    public int hashCode()
    {
        // Summing the operand hashes gives the same result in either order, which matches equals
        // accepting swapped f1 and f2.
        return 0x1692362 ^ (this.logic.hashCode() + this.f1.hashCode() + this.f2.hashCode());
    }
    
    @Override
    public boolean equals(Object o)
    {
        return (o instanceof Filters$CompoundFilter<?>
                && ((Filters$CompoundFilter<?>) o).logic == this.logic
                && (((Filters$CompoundFilter<?>) o).f1.equals(this.f1)
                        && ((Filters$CompoundFilter<?>) o).f2.equals(this.f2)
                        || ((Filters$CompoundFilter<?>) o).f1.equals(this.f2)
                        && ((Filters$CompoundFilter<?>) o).f2.equals(this.f1)));
    }
    
    private Object readResolve() throws ObjectStreamException
    {
        // ACCEPT_ALL yields and, while ACCEPT_ANY falls through to the default branch and yields
        // or.
        switch (logic)
        {
            case ACCEPT_ALL:
                return Predicates.and(f1, f2);
            case ACCEPT_ANY:
            default:
                return Predicates.or(f1, f2);
        }
    }
}
