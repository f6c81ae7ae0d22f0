/*
 * Pair whose equality and hash ignore element order, so (a, b) equals (b, a) and both give the
 * same hash.
 */
package melvotra.util;

import java.util.Objects;

public class UnorderedPair<T1, T2> extends Pair<T1, T2>
	{
	private static final long serialVersionUID = 8179362397150693723L;

	public UnorderedPair (T1 v1, T2 v2)
		{
		super (v1, v2);
		} /** UnorderedPair ctor **/

	@Override
	public boolean equals (Object obj)
		{
		// A plain Pair holding the same values is never equal to this.
		if (!(obj instanceof UnorderedPair))
			return false;

		@SuppressWarnings({ "unchecked", "rawtypes"})
		UnorderedPair<T1,T2> other = (UnorderedPair)obj;

		// Matches in the same order or swapped, with nulls equal to each other through
		// Objects.equals.
		return (Objects.equals (this.v1, other.v1) && Objects.equals (this.v2, other.v2))
			|| (Objects.equals (this.v1, other.v2) && Objects.equals (this.v2, other.v1));
		} /** equals **/

	@Override
	public int hashCode()
		{
		return Objects.hashCode (v1) + Objects.hashCode (v2);	// addition is commutative, so order doesn't matter
		} /** hashCode **/

	} /** UnorderedPair **/
