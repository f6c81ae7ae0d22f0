package melvotra.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Factory methods for common filters.
 */
public class Filters extends Predicates
    {
    /**
     * @return a filter that rejects all elements
     */
    public static <T> Predicate<T> rejectAll() 
        {
        return alwaysFalse();
        }
    
    
    /**
     * @return a filter that rejects all elements
     */
    public static <T> Predicate<T> rejectAll(Class<T> type) 
        {
        // The type argument only fixes T; the result is the same as rejectAll().
        return alwaysFalse();
        }
    
    /**
     * @return a filter that accepts all elements.
     */
    public static <T> Predicate<T> acceptAll() 
        {
        return alwaysTrue();
        }
    
    /**
     * @return a filter that accepts all elements.
     */
    public static <T> Predicate<T> acceptAll(Class<T> type) 
        {
        return alwaysTrue();
        }
    
    
    /**
     * @param elem element to reject.
     *
     * @return a filter that rejects only the given element and accepts all other elements.
     *
     */
    public static <T> Predicate<T> reject(T elem)
        {
        return new ExcludeOne<>(elem);
        }

    /**
     * @param elems objects to reject
     * @return a filter that rejects only the given elements and accepts all other elements.
     */
    public static <T> Predicate<T> reject(T... elems)
        {
        // One element gives ExcludeOne. Up to 4 elements use a list, 5 or more a HashSet for
        // lookup. No elements leads to acceptAll.
        if (elems.length == 1)
            return reject(elems[0]);
        
        return reject((elems.length < 5) ? Arrays.asList(elems) : Sets.fromArrayHS(elems));
        }

    /**
     * @param elems set of elements to reject
     * @return a filter that rejects only the given elements and accepts all other elements.
     */
    public static <T> Predicate<T> reject(Collection<T> elems)
        {
        // Rejecting nothing means accepting everything.
        if (elems.isEmpty())
            return acceptAll();
        
        if (elems.size() == 1)
            return new ExcludeOne<T>(elems.iterator().next());
        
        return new ExcludeMultiple<>(elems);
        }

    /**
     * @param elems set of elements to reject
     * @return a filter that rejects only the given elements and accepts all other elements.
     */
    public static <T> Predicate<T> reject(Collection<?> elems, Class<T> type)
        {
        if (elems.isEmpty())
            return acceptAll();
        
        if (elems.size() == 1)
            return new ExcludeOne(elems.iterator().next());
        
        return new ExcludeMultiple<>(elems);
        }

    /**
     * @param elem element to accept.
     *
     * @return a filter that accepts only the given element and rejects all other elements.
     *
     */
    public static <T> Predicate<T> accept(T elem)
        {
        return new AcceptOnlyOne<>(elem);
        }

    /**
     * @param elems objects to accept
     * @return a filter that accepts only the given elements and rejects all other elements.
     */
    public static <T> Predicate<T> accept(T... elems)
        {
        // No elements leads to rejectAll. One element is reduced to AcceptOnlyOne by
        // accept(Collection).
        return accept((elems.length < 5) ? Arrays.asList(elems) : Sets.fromArrayHS(elems));
        }

    /**
     * @param elems set of elements to accept
     * @return a filter that accepts only the given elements and rejects all other elements.
     */
    public static <T> Predicate<T> accept(Collection<T> elems)
        {
        // Accepting from an empty set means rejecting everything.
        if (elems.isEmpty())
            return rejectAll();
        
        if (elems.size() == 1)
            return new AcceptOnlyOne<T>(elems.iterator().next());
        
        return new AcceptOnlyMultiple<>(elems);
        }

    /**
     * @param elems set of elements to accept
     * @return a filter that accepts only the given elements and rejects all other elements.
     */
    public static <T> Predicate<T> accept(Collection<?> elems, Class<T> type)
        {
        if (elems.isEmpty())
            return rejectAll();
        
        if (elems.size() == 1)
            return new AcceptOnlyOne(elems.iterator().next());
        
        return new AcceptOnlyMultiple<>(elems);
        }


    /**
     * Sums element hashes, so the result does not depend on order. Overflow simply wraps.
     */
    static int hashAsSet(Collection<?> collection)
            {
            int hash = 0;

            for (Object elem : collection)
                {
                hash += theUtil.hashCode(elem);
                }

            return hash;
            }

     /**
      * Lists with duplicates can compare equal: [a, a, b] and [a, b, b] have the same size and the
      * first contains every element of the second.
      */
     static boolean equalAsSets(Collection<?> collection1, Collection<?> collection2)
            {
            if (collection1 instanceof Set && collection2 instanceof Set)
                {
                return collection1.equals(collection2);
                }

            // Not both sets: compare by size and containment.
            return collection1.size() == collection2.size() && collection1.containsAll(collection2);
            }

     /**
      * Example: accept {a, b} or accept c gives accept {a, b, c}. If c is already included, f1 is
      * returned as is.
      */
     private static <T> Predicate<T> or(AcceptOnlyMultiple<?> f1, AcceptOnlyOne<?> f2)
        {
        // Accept f1 | Accept f2 == accept f1 OR f2
        if (f1.toInclude.contains(f2.toInclude))
            {
            return (Predicate<T>) f1;
            }

        Set toInclude = new HashSet(f1.toInclude);
        toInclude.add(f2.toInclude);
        return accept(toInclude);
        }

    /**
     * Only elements rejected by both stay rejected. Exclude {a, b} or exclude b rejects only b;
     * exclude {a, b} or exclude c rejects nothing.
     */
    private static <T> Predicate<T> or(ExcludeMultiple<?> f1, ExcludeOne<?> f2)
        {
        // Exclude f1 | Exclude f2 == exclude f1 && f2
        if (f1.toExclude.contains(f2.toExclude))
            {
            return (Predicate<T>) f2;
            }

        return alwaysTrue();
        }

    /**
     * Example: accept {a, b} or exclude c rejects only c. If c is in {a, b}, nothing is rejected.
     */
    private static <T> Predicate<T> or(AcceptOnlyMultiple<?> f1, ExcludeOne<?> f2)
        {
        // Accept f1 | Exclude f2 == exclude f2 AND NOT f1
        if (!f1.toInclude.contains(f2.toExclude))
            {
            return (Predicate<T>) f2;
            }

        return alwaysTrue();
        }

   /**
    * Example: accept {a, b} or exclude {b, c} gives reject {c}. An empty remainder becomes
    * acceptAll.
    */
   private static <T> Predicate<T> or(AcceptOnlyMultiple<?> f1, ExcludeMultiple<?> f2)
        {
        // Accept f1 | Exclude f2 == exclude f2 AND NOT f1
        Set toExclude = new HashSet(f2.toExclude);
        toExclude.removeAll(f1.toInclude);
        return reject(toExclude);
        }


    private static <T> Predicate<T> or(AcceptOnlyOne<?> f1, ExcludeOne<?> f2)
        {
        // Accept f1 | Exclude f2 == exclude f2 AND NOT f1
        if (!Objects.equals(f1.toInclude, f2.toExclude))
            {
            return (Predicate<T>) f2;
            }

        return alwaysTrue();
        }

   /**
    * If the remaining excluded set has one element, reject returns an ExcludeOne.
    */
   private static <T> Predicate<T> or(AcceptOnlyOne<?> f1, ExcludeMultiple<?> f2)
        {
        // Accept f1 | Exclude f2 == exclude f2 AND NOT f1
        if (!f2.toExclude.contains(f1.toInclude))
            {
            return (Predicate<T>) f2;
            }

        Set toExclude = new HashSet(f2.toExclude);
        toExclude.remove(f1.toInclude);
        return reject(toExclude);
        }

    private static <T> Predicate<T> and(ExcludeMultiple<?> f1, ExcludeOne<?> f2)
        {
        // Exclude f1 & Exclude f2 == exclude f1 | f2
        if (f1.toExclude.contains(f1.toExclude))
            {
            return (Predicate<T>) f1;
            }

        // Union of both excluded sets: {a, b} and c give reject {a, b, c}.
        Set toExclude = new HashSet(f1.toExclude);
        toExclude.add(f2.toExclude);
        return reject(toExclude);
        }

    /**
     * Example: accept {a, b} and accept b gives accept b; with c instead, nothing is accepted.
     */
    private static <T> Predicate<T> and(AcceptOnlyMultiple<?> f1, AcceptOnlyOne<?> f2)
        {
        // Accept f1 & Accept f2 == accept f1 AND f2
        if (f1.toInclude.contains(f2.toInclude))
            {
            return (Predicate<T>) f2;
            }

        return alwaysFalse();
        }

    /**
     * Example: accept {a, b, c} and not b gives accept {a, c}. accept collapses one survivor to
     * AcceptOnlyOne and none to rejectAll.
     */
    private static <T> Predicate<T> and(AcceptOnlyMultiple<?> f1, ExcludeOne<?> f2)
        {
        // Accept f1 & Exclude f2 == accept f1 AND NOT f2
        if (!f1.toInclude.contains(f2.toExclude))
            {
            return (Predicate<T>) f1;
            }

        Set toInclude = new HashSet(f1.toInclude);
        toInclude.remove(f2.toExclude);
        return accept(toInclude);
        }

    /**
     * Example: accept {a, b, c} and not {b, d} gives accept {a, c}.
     */
    private static <T> Predicate<T> and(AcceptOnlyMultiple<?> f1, ExcludeMultiple<?> f2)
        {
        // Accept f1 & Exclude f2 == accept f1 AND NOT f2
        Set toInclude = new HashSet(f1.toInclude);
        toInclude.removeAll(f2.toExclude);
        return accept(toInclude);
        }

    private static <T> Predicate<T> and(AcceptOnlyOne<?> f1, ExcludeOne<?> f2)
        {
        // Accept f1 & Exclude f2 == accept f1 AND NOT f2
        if (!Objects.equals(f1.toInclude, f2.toExclude))
            {
            return (Predicate<T>) f1;
            }

        return rejectAll();
        }

    private static <T> Predicate<T> and(AcceptOnlyOne<?> f1, ExcludeMultiple<?> f2)
        {
        // Accept f1 & Exclude f2 == accept f1 AND NOT f2
        if (!f2.toExclude.contains(f1.toInclude))
            {
            return (Predicate<T>) f1;
            }

        return rejectAll();
        }
    }
