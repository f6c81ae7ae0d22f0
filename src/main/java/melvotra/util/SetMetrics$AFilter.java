/*
 * Base filter that stores the class array passed to its constructor and hands that same array back
 * from getClazzes.
 */
package melvotra.util;

public abstract class SetMetrics$AFilter<T> implements SetMetrics$IFilter<T>
{
    private final Class<? extends T>[] d_clazzes;

    public SetMetrics$AFilter(final Class<? extends T>... clazzes)
    {
        d_clazzes = clazzes;
    }

    @Override
    public Class<? extends T>[] getClazzes()
    {
        return d_clazzes;
    }
}
