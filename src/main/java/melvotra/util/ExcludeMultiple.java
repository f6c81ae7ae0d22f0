/*
 * A predicate that accepts an element only when the given collection does not contain it; two such
 * predicates are equal when their collections hold the same elements.
 */
package melvotra.util;

import java.util.Collection;

/**
 * Rejects only the given elements (by equals) and accepts all others.
 */
public class ExcludeMultiple<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	final Collection<?> toExclude;

	public ExcludeMultiple(Collection<?> elems)
		{
		// The collection is kept as given, not copied, so later changes to it change what is
		// rejected.
		toExclude = elems;
		}

	@Override
	public boolean test(T t)
		{
		return !toExclude.contains(t);
		}

	@Override
	public boolean equals(Object obj)
		{
		return obj instanceof ExcludeMultiple && Filters.equalAsSets(toExclude, ((ExcludeMultiple<?>) obj).toExclude);
		}

	@Override
	public int hashCode()
		{
		return ~Filters.hashAsSet(toExclude);
		}
	}
