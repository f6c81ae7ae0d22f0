/*
 * Filter contract: classes to match, a per-object test, and reset.
 */
package melvotra.util;

public interface SetMetrics$IFilter<T>
{
    boolean objectPasses(final T t);

    Class<? extends T>[] getClazzes();

    boolean reset();
}
