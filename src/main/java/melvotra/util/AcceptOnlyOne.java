/*
 * Single-element equality predicate whose equals and hashCode follow that element.
 */
package melvotra.util;

import java.util.Objects;

/**
 * Accepts only the one given element (by equals) and rejects all others.
 */
public class AcceptOnlyOne<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	final Object toInclude;

	public AcceptOnlyOne(T elem)
		{
		toInclude = elem;
		}

	@Override
	public boolean test(T t)
		{
		// Objects.equals lets a null element accept only null.
		return Objects.equals(toInclude, t);
		}

	@Override
	public boolean equals(Object obj)
		{
		// Two instances are equal when their elements are equal, matching hashCode below.
		return obj instanceof AcceptOnlyOne && Objects.equals(toInclude, ((AcceptOnlyOne<?>) obj).toInclude);
		}

	@Override
	public int hashCode()
		{
		return Objects.hashCode(toInclude);
		}
	}
