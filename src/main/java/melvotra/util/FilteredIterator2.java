package melvotra.util;

import java.util.Iterator;
import java.util.function.Predicate;

/**
 * An iterator of elements which satisfy a given filter.
 * As an example, it could be used as follows:
 *
 * <pre>
 * Iterator<String> unfiltered = problem.getInvalidVariables().iterator();
 * FilteredIterator2<String> filtered = new FilteredIterator2<String>(unfiltered, alreadyInLineFilter);
 * </pre>
 */
public class FilteredIterator2<T> extends AFilteredIterator<T, T>
    {
    /**
     * Unlike FilteredIterator, there is no type test: every element, including null, reaches the
     * filter.
     */
    private final Predicate<? super T> d_filter;

    /**
     * @param unfiltered
     * @param filter constraint to enforce. Must not be null.
     */
    public FilteredIterator2(final Iterator<? extends T> unfiltered, final Predicate<? super T> filter)
            {
            super(unfiltered);

            d_filter = filter;
            }

    @Override
    protected boolean accept(T elem)
            {
            return d_filter.test(elem);
            }
    }
