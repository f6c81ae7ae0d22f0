package melvotra.util;

import java.util.Iterator;
import java.util.function.Predicate;

/**
 * An iterator of elements of a given class which satisfy a given filter.
 * As an example, it could be used as follows:
 *
 * <pre>
 * Iterator<?> unfiltered = ...;
 * FilteredIterator<String> filtered = new FilteredIterator<String>(unfiltered, String.class, alreadyInLineFilter);
 * </pre>
 *
 * The two-argument constructor filters by the given type only.
 */
public class FilteredIterator<T> extends AFilteredIterator<T, Object>
    {
    private final Class<T> d_type;

    private final Predicate<? super T> d_filter;

    /**
     * With an accept-all filter, only the type test decides.
     */
    public FilteredIterator(final Iterator<?> unfiltered, Class<T> type)
            {
            this(unfiltered, type, Filters.acceptAll());
            }

    /**
     * @param unfiltered
     * @param type
     * @param filter constraint to enforce. Must not be null.
     */
    public FilteredIterator(final Iterator<?> unfiltered, Class<T> type, final Predicate<? super T> filter)
            {
            super(unfiltered);

            d_filter = filter;
            d_type = type;
            }

    @Override
    protected boolean accept(Object elem)
            {
            // Null and elements of other types fail isInstance and are skipped. The cast runs only
            // after that test passes.
            return d_type.isInstance(elem) && d_filter.test(d_type.cast(elem));
            }
    }
