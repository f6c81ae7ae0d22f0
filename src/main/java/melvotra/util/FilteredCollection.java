package melvotra.util;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * A view onto a collection that only enumerates items that pass a filter.
 *
 * This works only for instances of the given class object, which need not
 * match the generic type of the collection.
 *
 * As an example, it could be used as follows:
 *
 * <pre>
 * FilteredCollection<String> filtered = new FilteredCollection<String>(problem.getValidVariables(), String.class, passwordFilter);
 * </pre>
 *
 * We provide a separate class for cases where we don't have a specific class to
 * limit types by.
 */
public class FilteredCollection<T> extends AFilteredCollection<T, Object>
    {
    /**
     * Elements that are not instances of this type are skipped, even though the underlying
     * collection may hold them.
     */
    private final Class<T> d_type;

    private final Predicate<? super T> d_filter;

    /**
     * @param unfiltered
     * @param type
     * @param filter
     */
    public FilteredCollection(final Collection<?> unfiltered, final Class<T> type, final Predicate<? super T> filter)
            {
            super(unfiltered);

            d_filter = filter;
            d_type = type;
            }

    public Class<T> getType()
            {
            return d_type;
            }

    @Override
    public Predicate<? super T> getFilter()
            {
            return d_filter;
            }

    @Override
    public FilteredIterator<T> iterator()
            {
            // Applies the same type test and filter as accept, so iteration and membership agree.
            return new FilteredIterator<>(this.getUnfiltered().iterator(), d_type, d_filter);
            }

    @Override
    protected boolean accept(Object elem)
            {
            // isInstance is false for null, so null elements are never accepted and the filter
            // never receives null.
            return d_type.isInstance(elem) && d_filter.test(d_type.cast(elem));
            }
    }
