package melvotra.util;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.function.Supplier;

/**
 * Wrapper to cache a value within a soft reference
 */
public class SoftCachedValue<T> implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so after deserialization nothing is cached unless d_isNull was set, and the next
     * get recomputes the value.
     */
    private transient SoftReference<T> d_value;
    /**
     * Separates a cached null from no cached value, because a null d_value means nothing is
     * cached.
     */
    private boolean d_isNull = false;

    public SoftCachedValue()
    {
    }

    public SoftCachedValue(final T init)
    {
        this.cache(init);
    }

    /**
     * sets the cached value
     *
     * @param t
     *            the new value
     */
    public void cache(final T t)
    {
        if (t == null)
        {
            d_isNull = true;
            d_value = null;
        }
        else
        {
            d_isNull = false;
            d_value = new SoftReference<T>(t);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public SoftCachedValue<T> clone()
    {
        try
        {
            // A shallow copy that shares the same SoftReference, so both objects see one value
            // until either calls cache or clear.
            return (SoftCachedValue<T>) super.clone();
        }
        catch (final CloneNotSupportedException cnse)
        {
            assert false;
            return null;
        }
    }

    /**
     * Clears this object's cached value
     */
    public void clear()
    {
        // d_isNull is reset as well, or a cached null would still count as cached.
        d_isNull = false;
        d_value = null;
    }

    /**
     * Check if we've cached this value
     *
     * @return true if the value is cached, false otherwise
     */
    public boolean isCached()
    {
        // A value that the garbage collector has reclaimed counts as not cached.
        return d_isNull || (d_value != null && d_value.get() != null);
    }

    /**
     * synchronized access to the cached value, computing it if it isn't cached
     *
     * @param init
     *            supplies the value when it isn't cached
     * @return the cached or newly computed value
     */
    public synchronized T get(final Supplier<T> init)
    {
        return unsafeGet(init);
    }

    /**
     * unsynchronized version of {@link #get(Supplier)}
     *
     * @param init
     *            supplies the value when it isn't cached
     * @return the cached or newly computed value
     */
    public T unsafeGet(final Supplier<T> init)
    {
        if (d_isNull)
        {
            return null;
        }
        else if (d_value != null)
        {
            // Reads the referent once into a local, because it can be reclaimed between two get
            // calls.
            final T t = d_value.get();
            if (t != null)
            {
                return t;
            }
        }

        // A null from the supplier is cached as null, so later gets return null without calling a
        // supplier again.
        final T t = init.get();
        cache(t);

        return t;
    }

    /**
     * Synchronized, because it goes through get.
     */
    public T computeIfAbsent(final Supplier<T> init)
    {
        return this.get(init);
    }
}
