/*
 * Inverts one predicate. Two negations are equal when their operands are, and the hash is the
 * operand's hash complemented.
 */
package melvotra.util;

import java.util.function.Predicate;

/**
 * Accepts what its operand rejects.
 */
public class Predicates$Negate<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	private final Predicate<T> d_pred;

	public Predicates$Negate(Predicate<T> pred)
		{
		d_pred = pred;
		}

	@Override
	public boolean test(T t)
		{
		return !d_pred.test(t);
		}

	@Override
	public boolean equals(Object obj)
		{
		return obj instanceof Predicates$Negate && d_pred.equals(((Predicates$Negate<?>) obj).d_pred);
		}

	@Override
	public int hashCode()
		{
		// For example, an operand hash of 5 gives -6.
		return ~d_pred.hashCode();
		}
	}
