/*
 * A predicate that rejects one value, matched with Objects.equals so that null can be the excluded
 * value, and equal to any ExcludeOne excluding an equal value.
 */
package melvotra.util;

import java.util.Objects;

/**
 * Rejects only the one given element (by equals) and accepts all others.
 */
public class ExcludeOne<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	final Object toExclude;

	public ExcludeOne(T elem)
		{
		toExclude = elem;
		}

	@Override
	public boolean test(T t)
		{
		return !Objects.equals(toExclude, t);
		}

	@Override
	public boolean equals(Object obj)
		{
		return obj instanceof ExcludeOne && Objects.equals(toExclude, ((ExcludeOne<?>) obj).toExclude);
		}

	@Override
	public int hashCode()
		{
		// The complement of the value's hash, so a null value gives ~0 = -1.
		return ~Objects.hashCode(toExclude);
		}
	}
