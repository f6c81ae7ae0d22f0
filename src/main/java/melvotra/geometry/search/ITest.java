/*
 * Region predicate that classifies a volume as INSIDE, INTERSECTS or OUTSIDE.
 */
package melvotra.geometry.search;

/**
 * A search region: tells how a volume relates to it.
 */
@FunctionalInterface
public interface ITest<V>
{
	Containment test(V vol);
}
