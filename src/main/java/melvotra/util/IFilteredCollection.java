package melvotra.util;

import java.util.Collection;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Represents a filtered view of a Collection, {@link Set}, or {@link java.util.List}.
 */
public interface IFilteredCollection<T> extends Collection<T>, Set<T> {
	/**
	 * Gets a predicate that is {@code true} for the contents of the {@link IFilteredCollection}.
	 */
	public Predicate<? super T> getFilter();
	
	public Collection<?> getUnfiltered();
	public boolean isExclusive();
	
	/**
	 * Counts by iterating and stops as soon as the count passes ub. The result is true only if the
	 * collection is exclusive and holds at most ub items; with ub 0 it must be empty.
	 */
	public default boolean isExclusive(int ub) {
		if(!isExclusive())
			return false;
		
		int i = 0;
		for (Object o: this)
			if(++i > ub)
				return false;
		
		return true;
	}

}
