package melvotra.util;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * A view onto a collection that only enumerates items that pass a filter.
 */
public class FilteredCollection2<T> extends AFilteredCollection<T, T>
    {
    private final Predicate<? super T> d_filter;

    /**
     * @param unfiltered
     * @param filter constraint to enforce. Must not be null.
     */
    public FilteredCollection2(final Collection<? extends T> unfiltered, final Predicate<? super T> filter)
            {
            super(unfiltered);
            d_filter = filter;
            }

    @Override
    public Predicate<? super T> getFilter()
            {
            return d_filter;
            }

    @Override
    public FilteredIterator2<T> iterator()
            {
            return new FilteredIterator2<T>(getBase().iterator(), d_filter);
            }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean accept(Object o)
            {
            // The cast is unchecked and does not fail by itself. A ClassCastException can only
            // come from inside the filter.
            try 
                {
                return d_filter.test((T) o);
                } 
                catch (ClassCastException e) 
                {
                // Collection.contains often specifies ClassCastException
                // when testing arguments of the wrong type
                return false;
                }
            }

    @Override
    @SuppressWarnings("element-type-mismatch")
    public boolean contains(Object o)
            {
            // Membership in the underlying collection is checked first, so the filter only sees
            // members. Unlike accept, a ClassCastException here is not caught.
            return getUnfiltered().contains(o) && d_filter.test((T)o);
            }
    }
