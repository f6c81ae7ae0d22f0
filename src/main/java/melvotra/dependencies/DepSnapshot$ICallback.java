package melvotra.dependencies;

import java.util.Collection;
import java.util.Map;

/**
 * Controls how a DepSnapshot traverses objects.
 */
public interface DepSnapshot$ICallback
{
	/**
	 * Objects that can potentially depend on other objects
	 * but are still 'children' type objects.
	 */
	Iterable<?> getChildren(Object parent);

	/**
	 * With the default, only a container's elements are traced, not its own fields.
	 */
	default boolean getTestReflection(Collection<?> coll)
	{
		return false;
	}

	default boolean getTestReflection(Map<?, ?> map)
	{
		return false;
	}

	boolean getDomainRequiresAtLeastOne(Object parent);

	/**
	 * @return true if nothing reachable from instances of the type can be interesting, so the
	 *         snapshot need not trace into them.
	 */
	boolean isSkippable(Class<?> type);
}
