/*
 * Sorts strings longest first; strings of equal length fall back to natural string order, and
 * equal strings compare as zero.
 */
package melvotra.util;

import java.util.Comparator;

class LengthSorter implements Comparator<Object>
    {
	@Override
	public int compare (Object obj1, Object obj2)
		{
		if (obj1.equals (obj2))
			return 0;

		// Both arguments must be strings, or the casts throw.
		if (((String)obj1).length() < ((String)obj2).length())
			return 1;
		else if (((String)obj1).length() > ((String)obj2).length())
			return -1;
		else
			return ((String)obj1).compareTo ((String)obj2);
		} /** compare **/
    } /** LengthSorter **/
