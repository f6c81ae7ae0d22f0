/*
 * A theHashSet that always builds on a theLinkedHashMap via the package-private constructors, so
 * iteration follows the order in which elements were added. Constructors without a load factor use
 * 0.75, and those without a capacity use 16.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

@Deprecated
public class theLinkedHashSet<E>
    extends theHashSet<E>
    implements Set<E>, Cloneable, Serializable
{
	private static final long serialVersionUID = -2851667679971038690L;

    
    public theLinkedHashSet(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor, true);
    }
    
    public theLinkedHashSet(int initialCapacity, float loadFactor, IHasher<E> h) {
        super(initialCapacity, loadFactor, true, h);
    }
    
    public theLinkedHashSet(int initialCapacity, IHasher<E> h) {
    	super(initialCapacity, 0.75f, true, h);
    }

    public theLinkedHashSet(int initialCapacity) {
        super(initialCapacity, .75f, true);
    }

    public theLinkedHashSet() {
        super(16, .75f, true);
    }

    public theLinkedHashSet(IHasher<E> h) {
    	super(16, 0.75f, true, h);
    }
    
    public theLinkedHashSet(Collection<? extends E> c) {
        // Capacity is twice the collection size with a minimum of 11, so 3 elements get 11 and 10
        // elements get 20.
        super(Math.max(2*c.size(), 11), .75f, true);
        addAll(c);
    }
    
    public theLinkedHashSet(IHasher<E> h, Collection<? extends E> c) {
        super(Math.max(2*c.size(), 11), .75f, true, h);
        addAll(c);
    }
}
