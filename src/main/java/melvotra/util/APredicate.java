package melvotra.util;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Abstract base class for implementing a simple predicate. Subclasses only
 * need to define the {@link #test(Object)} method.
 * 
 */
public abstract class APredicate<T> implements Serializable, Predicate<T> {
	static final long serialVersionUID = 1;

	/**
	 * The combinators wrap this instance in the local Predicates$ classes instead of using the
	 * default Predicate implementations.
	 */
	public Predicate<T> and(Predicate<? super T> other) {
		return new Predicates$And<T>(this, other);
	}

	public Predicate<T> or(Predicate<? super T> other) {
		return new Predicates$Or<T>(this, other);
	}

	public Predicate<T> negate() {
		return new Predicates$Negate<T>(this);
	}
	/**
	 * Returns true if this test returns <b>false </b> and should hence reject
	 * the object.
	 * @param obj  The object to filter.
	 * @return Whether the object is rejected.
	 */
	public boolean shouldFilter(T obj) {
		return !test(obj);
	}
}
