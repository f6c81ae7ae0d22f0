/*
 * Wraps a parent that reached an object without a callback, such as a container or the owner of a
 * reflected field, so it carries no link type.
 */
package melvotra.dependencies;

class DepSnapshot$IndirectEntry implements DepSnapshot$IParentEntry
{
	public final Object obj;

	public DepSnapshot$IndirectEntry(Object obj)
	{
		this.obj = obj;
	}

	/**
	 * Indirect entries have no known link type.
	 */
	public DLink link()
	{
		return null;
	}

	public int hashCode()
	{
		return System.identityHashCode(obj);
	}

	public boolean equals(Object arg)
	{
		// Also equals the bare wrapped object itself, which matches hashCode using that object's
		// identity hash.
		return arg == this || arg == obj || (arg instanceof DepSnapshot$IndirectEntry && ((DepSnapshot$IndirectEntry) arg).obj == obj);
	}

	public Object getSource()
	{
		return obj;
	}
}
