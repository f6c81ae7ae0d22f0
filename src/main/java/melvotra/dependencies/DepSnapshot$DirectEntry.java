/*
 * Records a parent that depends on an object through a callback, so the snapshot can later rebuild
 * a Dependency from its source and callback. Two entries match only when they hold the same source
 * instance and equal callbacks, so one source can appear in a parent set once per distinct
 * callback.
 */
package melvotra.dependencies;

import java.util.Objects;

import melvotra.gui.Mediator;

class DepSnapshot$DirectEntry<MedT extends Mediator, SrcT extends IDirectDependent<MedT>, ValT, RefT> implements
		DepSnapshot$IParentEntry
{
	public final SrcT source;
	public final DepCallback<MedT, SrcT, ValT, RefT> callback;

	public DepSnapshot$DirectEntry(SrcT source, DepCallback<MedT, SrcT, ValT, RefT> callback)
	{
		this.source = source;
		this.callback = callback;
	}

	/**
	 * @return the callback's link type, or WEAK when there is no callback
	 */
	public DLink link()
	{
		return callback != null ? callback.link() : DLink.WEAK;
	}

	public int hashCode()
	{
		// Hashes the source by identity so that hashCode agrees with the == test in equals.
		return -1826424077 + java.util.Objects.hash(
					System.identityHashCode(source),
					callback);
	}

	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;


		if(obj == null || !getClass().equals(obj.getClass()))
			return false;

		DepSnapshot$DirectEntry other = (DepSnapshot$DirectEntry) obj;

		return source == other.source && java.util.Objects.equals(callback, other.callback);
	}

	public Object getSource()
	{
		return source;
	}
}
