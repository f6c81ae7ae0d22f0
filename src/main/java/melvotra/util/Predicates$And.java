/*
 * A conjunction of any number of predicates that stops at the first rejection and accepts
 * everything when it has no operands. Equality compares the operands ignoring their order.
 */
package melvotra.util;

import java.util.function.Predicate;

/**
 * Accepts what all operands accept, asking the operands in order.
 */
public class Predicates$And<T> extends APredicate<T>
	{
	static final long serialVersionUID = 1L;

	private final Predicate<? super T>[] d_preds;

	@SafeVarargs
	public Predicates$And(Predicate<? super T>... preds)
		{
		d_preds = preds;
		}

	@Override
	public boolean test(T t)
		{
		for (Predicate<? super T> p : d_preds)
			if (!p.test(t))
				return false;
		return true;
		}

	@Override
	public boolean equals(Object obj)
		{
		return obj instanceof Predicates$And && Predicates.sameOperands(d_preds, ((Predicates$And<?>) obj).d_preds);
		}

	@Override
	public int hashCode()
		{
		// Starting from the class hash means an And and an Or with the same operands usually hash
		// differently; the sum ignores operand order, as equals does.
		int hash = getClass().hashCode();
		for (Predicate<?> p : d_preds)
			hash += p.hashCode();
		return hash;
		}
	}
