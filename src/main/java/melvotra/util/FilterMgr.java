package melvotra.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Manages the bookkeeping for setting filters on types.
 *
 * The filter registered for the most specific type applies: the exact class
 * is checked first, then its superclasses, then its interfaces.
 */
public class FilterMgr
    {
    /**
     * May be null, in which case changes are not announced.
     */
    private final Events d_events;
    private final Map<Class, Predicate> d_filters = new HashMap<>();
    /**
     * Resolved filter per concrete class, including null when no filter applies. It is emptied on
     * every change.
     */
    private final Map<Class, Predicate> d_cachedFilters = new HashMap<>();

    /**
     * Create a FilterMgr, which can filter objects based on type and criteria.
     *
     * Optionally notifies listeners when filters are activated or changed.
     *
     * @param events (optional) listeners to be notified of changes, or null.
     */
    public FilterMgr(Events events)
        {
        this.d_events = events;
        }

    protected void changed(Class affectedType)
        {
        // The cache is cleared before listeners run, so a listener that calls filter() sees the
        // new filters.
        d_cachedFilters.clear();
        if (d_events != null)
            d_events.changed(this, affectedType);
        }

    /**
     * Set an additional filter on this type of object.
     *
     * @param type   - the class of the object
     * @param filter - something that returns true if the object shall be displayed.
     */
    public <T> void registerFilter(Class<T> type, Predicate<? extends T> filter)
        {
        assert filter != null : "Filter must not be null. To remove a filter, use the method, removeFilter.";
        // The put runs only for a reject-all filter, which replaces any existing filter outright.
        // Combining it with others could only reject more.
        if ((Filters.alwaysFalse(filter) && !filter.equals(d_filters.put(type, filter))))
            {
            changed(type);
            return;
            }

        Predicate oldFilter = d_filters.get(type);
        // Further filters on a type are combined so that all of them must accept. Adding an equal
        // filter again changes nothing and sends no notification.
        if (oldFilter instanceof CompositeFilter)
            {
            if (((CompositeFilter) oldFilter).add(filter))
                {
                changed(type);
                }
            }
        else
            {
            // A first filter, or one equal to the current one, is stored unwrapped.
            if (oldFilter == null || filter.equals(oldFilter))
                {
                d_filters.put(type, filter);
                changed(type);
                }
            else
                {
                CompositeFilter compositeFilter = new CompositeFilter(oldFilter, filter);
                d_filters.put(type, compositeFilter);
                changed(type);
                }
            }
        }

    /**
     * Setup filters to reject all objects of this type.
     */
    public <T> void filterAllOfType(Class<T> type)
        {
        registerFilter(type, Filters.rejectAll(type));
        }

    /**
     * Remove a filter from this type.
     */
    public <T> void removeFilter(Class<T> type, Predicate<T> filter)
        {
        Predicate f = d_filters.get(type);
        if (f instanceof CompositeFilter)
            {
            CompositeFilter<T> composite = (CompositeFilter) f;
            if (composite.remove(filter))
                {
                // A composite left with one member is replaced by that member.
                if (composite.d_filters.size() == 1)
                    {
                    d_filters.put(type, composite.d_filters.get(0));
                    }

                changed(type);
                }
            }
        else if (filter.equals(f))
            {
            d_filters.remove(type);
            changed(type);
            }
        }

    /**
     * @returns true if filtering all objects of this type.
     */
    public boolean isFilteringAllOf(Class type)
        {
        return Filters.alwaysFalse(getFilter(type));
        }

    /**
     * @param thing possible thing
     * @returns true if the thing should be filtered.
     */
    public boolean filter(Object thing)
        {
        // Looks up the runtime class, so a null thing throws. Returns true when the thing is to be
        // hidden, i.e. the predicate rejects it.
        Predicate pred = getFilter(thing.getClass());

        if (pred == null)
            return false;

        return !pred.test(thing);
        }

    private Predicate getFilter(Class thingClass)
        {
        // containsKey rather than a null check, so a cached "no filter" result is reused.
        if (d_cachedFilters.containsKey(thingClass))
            {
            return d_cachedFilters.get(thingClass);
            }

        Predicate pred = calculateFilter(thingClass);
        d_cachedFilters.put(thingClass, pred);
        return pred;
        }

    /**
     * The whole superclass chain is searched before any interface, so a filter on a superclass
     * outranks one on an interface of the subclass.
     */
    private Predicate calculateFilter(Class thingClass)
        {
        Predicate pred = d_filters.get(thingClass);
        if (pred != null)
            return pred;

        // First check superclass
        Class superClass = thingClass.getSuperclass();
        if (superClass != null)
            {
            pred = calculateFilter(superClass);
            if (pred != null)
                return pred;
            }

        // Then check all interfaces.
        for (Class inter : thingClass.getInterfaces())
            {
            pred = calculateFilter(inter);
            if (pred != null)
                return pred;
            }

        return null;
        }

    /**
     * Reset this manager to have all filters set to display everything.
     */
    public void reset()
        {
        // Listeners are told of the reset without an affected type.
        d_filters.clear();
        d_cachedFilters.clear();
        if (d_events != null)
            d_events.changed(this);
        }

    /**
     * Accepts only when every member accepts, testing in registration order and stopping at the
     * first rejection.
     */
    static class CompositeFilter<T> implements Predicate<T>
        {
        final List<Predicate<T>> d_filters;

        public CompositeFilter(Predicate<T>... filters)
            {
            d_filters = new ArrayList<>(Arrays.asList(filters));
            }

        public boolean add(Predicate<T> filter)
            {
            // Duplicates are detected by equals, not identity.
            if (d_filters.indexOf(filter) < 0)
                {
                d_filters.add(filter);
                return true;
                }
            return false;
            }

        public boolean remove(Predicate<T> filter)
            {
            return d_filters.remove(filter);
            }

        public boolean test(T t)
            {
            for (Predicate<T> f : d_filters)
                if (!f.test(t))
                    return false;
            return true;
            }
        }
    }
