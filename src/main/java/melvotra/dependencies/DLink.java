/*
 * Each constant carries three flags that describe what a dependency callback for it has to
 * provide. Every link that requires replacement also supports it. WEAK and REQUIRED carry the same
 * flags, so only the constant itself tells them apart. STRONG and CONTAINED_BY are the links that
 * need a domain object as the dependent.
 */
package melvotra.dependencies;

/**
 * How a dependent object depends on an object it references, which decides what deleting the
 * referenced object does to it.
 */
public enum DLink {
	/** The reference may be cleared (replaced by null) or replaced. */
	WEAK(true, true, false),
	/** The dependent cannot exist without the reference: it is deleted too, unless the reference is replaced. */
	STRONG(false, true, true),
	/** The reference must be replaced by another object, never by null. */
	REQUIRED(true, true, false),
	/** The dependent is contained by the referenced object, and may be removed with it. */
	CONTAINED_BY(false, false, true);

	/** A callback of this link must have a replacement function. */
	public final boolean requiresReplacementSupport;
	/** A callback of this link may have a replacement function. */
	public final boolean supportsReplacement;
	/** The dependent must be an IDomainObject, because it may be deleted with the reference. */
	public final boolean requiresDomainObj;

	/**
	 * The arguments are in the same order as the fields: requires replacement, supports
	 * replacement, requires a domain object.
	 */
	private DLink(boolean requiresReplacementSupport, boolean supportsReplacement, boolean requiresDomainObj) {
		this.requiresReplacementSupport = requiresReplacementSupport;
		this.supportsReplacement = supportsReplacement;
		this.requiresDomainObj = requiresDomainObj;
	}
}
