/*
 * Gives rough byte-size estimates. Primitive sizes are bit widths divided by 8, so LONG is 64 / 8
 * = 8, and BYTE and BOOLEAN are both 1. Object picks a size by the value's runtime type: boxed
 * primitives by map lookup, Keyable and null as a reference (PNATIVE), strings as reference plus
 * two bytes per char, primitive arrays as element size times length with no header, object arrays
 * as the sum of their elements, and anything else as 0.
 */
package melvotra.util;

import java.util.HashMap;
import java.util.Map;

public final class Sizeof
{
    public static final int BYTE = Byte.SIZE / Byte.SIZE;
    public static final int SHORT = Short.SIZE / Byte.SIZE;
    public static final int LONG = Long.SIZE / Byte.SIZE;
    public static final int BOOLEAN = Byte.SIZE / Byte.SIZE;
    public static final int CHAR = Character.SIZE / Byte.SIZE;
    public static final int INT = Integer.SIZE / Byte.SIZE;
    public static final int FLOAT = Float.SIZE / Byte.SIZE;
    public static final int DOUBLE = Double.SIZE / Byte.SIZE;
    /**
     * Fixed reference size used for null values, Keyable values and the start of each string.
     */
    public static final int PNATIVE = 4;

    /**
     * Looked up by exact class; the wrapper types are final, so getClass always matches a key.
     */
    private static final Map<Class, Integer> s_objectSizeMap = new HashMap<Class, Integer>();

    static
    {
        s_objectSizeMap.put(Byte.class, BYTE);
        s_objectSizeMap.put(Short.class, SHORT);
        s_objectSizeMap.put(Long.class, LONG);
        s_objectSizeMap.put(Boolean.class, BOOLEAN);
        s_objectSizeMap.put(Character.class, CHAR);
        s_objectSizeMap.put(Integer.class, INT);
        s_objectSizeMap.put(Float.class, FLOAT);
        s_objectSizeMap.put(Double.class, DOUBLE);
    }

    public static int String(final String s)
    {
        if (s == null)
        {
            return PNATIVE;
        }
        // Example: "abc" gives 4 + 2 * 3 = 10.
        return PNATIVE + CHAR * s.length();
    }

    public static int Object(final Object val)
    {
        if (val == null)
        {
            return PNATIVE;
        }

        Integer intSize = s_objectSizeMap.get(val.getClass());
        if (intSize != null)
        {
            return intSize;
        }
        else if (val instanceof Keyable)
        {
            return PNATIVE;
        }
        else if (val instanceof String)
        {
            return String((String) val);
        }
        else if (val instanceof byte[])
        {
            return BYTE * ((byte[]) val).length;
        }
        else if (val instanceof short[])
        {
            return SHORT * ((short[]) val).length;
        }
        else if (val instanceof long[])
        {
            return LONG * ((long[]) val).length;
        }
        else if (val instanceof boolean[])
        {
            return BOOLEAN * ((boolean[]) val).length;
        }
        else if (val instanceof char[])
        {
            return CHAR * ((char[]) val).length;
        }
        else if (val instanceof int[])
        {
            return INT * ((int[]) val).length;
        }
        else if (val instanceof float[])
        {
            return FLOAT * ((float[]) val).length;
        }
        else if (val instanceof double[])
        {
            return DOUBLE * ((double[]) val).length;
        }
        else if (val instanceof Object[])
        {
            // Sums element sizes recursively, so a null element adds PNATIVE and a nested int[3]
            // adds 12.
            int sz = 0;
            final Object[] arr = (Object[]) val;
            for (int i = 0; i < arr.length; ++i)
            {
                sz += Object(arr[i]);
            }
            return sz;
        }

        // Types not listed above contribute nothing.
        return 0;
    }
}
