/*
 * Callback through which a search reports a found object and its containment.
 */
package melvotra.geometry.search;

/**
 * Receives the objects a search finds, with how their volume meets the test region.
 */
@FunctionalInterface
public interface IResult<T>
{
	void mark(T obj, Containment contain);
}
