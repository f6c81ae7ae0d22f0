/*
 * Order-insensitive array comparison used by the compound filter's equals.
 */
package melvotra.legacy.v12.util;

import java.util.Objects;

@Deprecated
public class Filters
{
    
    static <T> boolean setsEqual(T[] t1, T[] t2)
    {
        // Arrays match when their lengths are equal and each element of t1 is found in t2, so [a,
        // b] and [b, a] compare equal.
        if (t1.length != t2.length)
            return false;
        for (T t : t1)
            if (!contains(t2, t))
                return false;
        return true;
    }
    
    private static <T> boolean contains(T[] t1, T t)
    {
        for (T tt : t1)
            if (Objects.equals(tt, t))
                return true;
        return false;
    }
}
