/*
 * Membership predicate over a held collection, with set-based equality.
 */
package melvotra.util;

import java.util.Collection;

/**
 * Accepts only the given elements (by equals) and rejects all others.
 */
public class AcceptOnlyMultiple<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	final Collection<?> toInclude;

	public AcceptOnlyMultiple(Collection<?> elems)
		{
		// Held as given, not copied: later changes to the collection change what test accepts.
		toInclude = elems;
		}

	@Override
	public boolean test(T t)
		{
		return toInclude.contains(t);
		}

	@Override
	public boolean equals(Object obj)
		{
		// Equality and hash both go through the Filters set helpers, which keeps equals and
		// hashCode consistent.
		return obj instanceof AcceptOnlyMultiple && Filters.equalAsSets(toInclude, ((AcceptOnlyMultiple<?>) obj).toInclude);
		}

	@Override
	public int hashCode()
		{
		return Filters.hashAsSet(toInclude);
		}
	}
