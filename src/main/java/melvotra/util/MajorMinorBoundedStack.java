package melvotra.util;

import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

/**
 * Holds a series of values up to given major and minor limits.
 * When a limit is exceeded earliest values will be removed.
 */
public class MajorMinorBoundedStack<T> {

    // fields
    private final Vector<T> d_items;
    /**
     * The predicate must give the same answer for an item at push, pop and eviction, or the major
     * and minor counts drift from the items actually held.
     */
    private final Predicate<T> d_isMajor;
    private int d_majorLimit;
    private int d_minorLimit;
    private int d_majorCount = 0;
    private int d_minorCount = 0;


    // construction
    /**
     * Creates a Vector backed stack with major and minor item limits.
     */
    public MajorMinorBoundedStack(
        int majorLimit,
        int minorLimit,
        Predicate<T> isMajor
    ) {
        d_items = new Vector<>();
        d_isMajor = isMajor;
        d_majorLimit = majorLimit;
        d_minorLimit = minorLimit;
    }


    // methods
    /**
     * Gets the number of items contained in the stack.
     */
    public int size() {
        return d_items.size();
    }
    
    
    /**
     * Gets the stack as an unmodifiable list.
     * The earliest items are first in the list.
     * Changes to the stack reflect on the list.
     */
    public List<T> toList() {
        // This is a view, not a copy, so later pushes, pops and evictions show through it.
        return Collections.unmodifiableList(d_items);
    }
    
    
    /**
     * Removes all items in the stack.
     */
    public void clear() {
        d_items.clear();

        d_majorCount = 0;
        d_minorCount = 0;
    }


    /**
     * Pops the most recent item off the end.
     */
    public T pop() {
        // Throws if the stack is empty, since the index becomes -1.
        T obj = d_items.remove(size()-1);
        if (d_isMajor.test(obj)) {
            d_majorCount--;
        }
        else {
            d_minorCount--;
        }
        return obj;
    }


    /**
     * Peeks at the most recent item.
     */
    public T peek() {
        return d_items.get(size()-1);
    }


    /**
     * Adds an item to the top of the stack.
     */
    public void push(T obj) {
        // remove items to make room for the new item
        if (d_isMajor.test(obj)) {
            // Evicts down to one below the major limit so the count equals the limit after the
            // push. With a major limit of 3 and 3 majors held, earliest items are dropped until 2
            // majors remain, including any minors ahead of them.
            enforceLimit(d_majorLimit-1, d_minorLimit);
            d_majorCount++;
        }
        else {
            enforceLimit(d_majorLimit, d_minorLimit-1);
            d_minorCount++;
        }

        // add it
        d_items.add(obj);
    }


    /**
     * Sets the new major and minor limits.
     */
    public void setLimit(int majorLimit, int minorLimit) {
        // Limits are stored before trimming so later pushes use the new values.
        d_majorLimit = majorLimit;
        d_minorLimit = minorLimit;

        // enforce new limit immediately
        enforceLimit(majorLimit, minorLimit);
    }


    /**
     * Removes items from the beginning until cur size is at or below given limit.
     */
    private void enforceLimit(int majorLimit, int minorLimit) {
        // remove items from the beginning until we are at or below the given limit
        while (d_majorCount > majorLimit || d_minorCount > minorLimit) {
            // Always removes the earliest item whatever its kind, so trimming one kind can also
            // drop items of the other.
            T obj = d_items.remove(0);
            if (d_isMajor.test(obj)) {
                d_majorCount--;
            }
            else {
                d_minorCount--;
            }
        }
    }
    

    @Override
    public String toString() {
        return d_items.toString();
    }
}
