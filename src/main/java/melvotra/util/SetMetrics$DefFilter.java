/*
 * Filter that passes every object it sees and returns false from reset, so only its class list
 * narrows a query.
 */
package melvotra.util;

public final class SetMetrics$DefFilter<T> extends SetMetrics$AFilter<T>
{
    public SetMetrics$DefFilter(final Class<? extends T>... clazz)
    {
        super(clazz);
    }

    @Override
    public boolean objectPasses(final T t)
    {
        return true;
    }

    @Override
    public boolean reset()
    {
        return false;
    }
}
