/*
 * A pair of final references with value equality. equals demands exactly the same class, so a
 * subclass instance never equals a plain Pair.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values held together; equal to another Pair with equal values in the same order.
 */
public class Pair<T1, T2> implements Serializable
	{
	private static final long serialVersionUID = 1L;

	public final T1 v1;
	public final T2 v2;

	public Pair (T1 v1, T2 v2)
		{
		this.v1 = v1;
		this.v2 = v2;
		} /** Pair ctor **/

	@Override
	public boolean equals (Object obj)
		{
		if (obj == null || obj.getClass () != getClass ())
			return false;
		Pair<?,?> other = (Pair<?,?>)obj;
		return Objects.equals (v1, other.v1) && Objects.equals (v2, other.v2);
		} /** equals **/

	@Override
	public int hashCode()
		{
		// Order matters: Pair(1, 2) hashes to 31 * 1 + 2 = 33, but Pair(2, 1) hashes to 63.
		return 31 * Objects.hashCode (v1) + Objects.hashCode (v2);
		} /** hashCode **/

	@Override
	public String toString()
		{
		return "(" + v1 + ", " + v2 + ")";
		} /** toString **/

	} /** Pair **/
