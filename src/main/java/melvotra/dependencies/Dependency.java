package melvotra.dependencies;

import melvotra.gui.Mediator;

/**
 * Public view of a direct dependency entry.
 */
public class Dependency<MedT extends Mediator, SrcT extends IDirectDependent<MedT>, ValT, T>
{
	public Dependency(SrcT source, DepCallback<MedT, SrcT, ValT, T> callback)
	{
		this.source = source;
		this.callback = callback;
	}

	public final SrcT source;
	public final DepCallback<MedT, SrcT, ValT, T> callback;

	/**
	 * @return the callback's link type, or WEAK when there is no callback
	 */
	public DLink link()
	{
		return callback != null ? callback.link() : DLink.WEAK;
	}

	/**
	 * @return true when the dependency can be replaced using the replaceDependency method.
	 */
	public boolean supportsReplacement()
	{
		// link() is read first; with no callback it is WEAK.
		return link().supportsReplacement && callback != null && callback.replDep() != null;
	}

	/**
	 * @return true for a weak link whose callback has no replacement filter.
	 */
	public boolean supportsNullOnlyReplacement()
	{
		return link() == DLink.WEAK && callback != null && callback.getReplFilter() == null;
	}

	/**
	 * @return true for a weak link that supports replacement.
	 */
	public boolean supportsNullReplacement()
	{
		return link() == DLink.WEAK && supportsReplacement();
	}

	/**
	 * Replaces oldVal by replVal in the source through the callback's replacement function.
	 * Must only be called when such a function exists.
	 */
	public void replaceDependency(MedT domain, T oldVal, T replVal)
	{
		// With assertions disabled, a missing callback or replacement function makes this a silent
		// no-op.
		if (callback != null) {
			if (callback.replDep() != null)
				callback.replDep().replaceDependency(domain, source, oldVal, replVal);
			else
				assert false : "replaceDependency must only be called if replacement "
						+ "function has been defined";
		}
		else
			assert false : "replaceDependency must only be called if a callback has been specified.";
	}
}
