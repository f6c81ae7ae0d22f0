/*
 * A set that stores its elements as keys of a theHashMap whose values are all one shared marker
 * object, so every set operation becomes a key lookup, insert or delete on that map. An IHasher
 * can be passed in and is handed to the map to decide element hashing, and it also drives
 * hashCode. Package-private constructors that take an extra boolean build a theLinkedHashMap
 * instead, which the linked subclass uses for ordered iteration. Custom serialization writes the
 * hasher, capacity, load factor, size and then each element, and readObject rebuilds the map in
 * that same order.
 */
package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

@Deprecated
public class theHashSet<E> extends AbstractSet<E>
        implements Serializable, Cloneable, Set<E> {
    static final long serialVersionUID = -5024744406713321676L;
    
    private transient theHashMap<E, Object> map;
    
    private static final Object PRESENT = new Object();
    
    public theHashSet() {
        map = new theHashMap<E, Object>();
    }
    
    public theHashSet(IHasher<E> hasher) {
        map = new theHashMap<E, Object>(hasher);
    }
    
    public theHashSet(Collection<? extends E> c) {
        // Sizes the table so the whole collection fits under a 0.75 load factor, with a floor of
        // 16; for 30 elements this gives (int)(30 / 0.75) + 1 = 41.
        map = new theHashMap<E, Object>(Math.max((int) (c.size() / .75f) + 1, 16));
        addAll(c);
    }
    
    public theHashSet(IHasher<E> hasher, Collection<? extends E> c) {
        map = new theHashMap<E, Object>(Math.max((int) (c.size() / .75f) + 1, 16), hasher);
        addAll(c);
    }
    
    public theHashSet(int capacity, float loadFactor) {
        map = new theHashMap<E, Object>(capacity, loadFactor);
    }
    
    public theHashSet(int capacity, float loadFactor, IHasher<E> hasher) {
        map = new theHashMap<E, Object>(capacity, loadFactor, hasher);
    }
    
    public theHashSet(int capacity) {
        map = new theHashMap<E, Object>(capacity);
    }
    
    public theHashSet(int capacity, IHasher<E> hasher) {
        map = new theHashMap<E, Object>(capacity, hasher);
    }
    
    /**
     * The boolean is never read; it only gives this constructor a signature separate from the
     * public ones, so theLinkedHashSet can select a theLinkedHashMap.
     */
    theHashSet(int capacity, float loadFactor, boolean dummy) {
        map = new theLinkedHashMap<E, Object>(capacity, loadFactor);
    }
    
    theHashSet(int capacity, float loadFactor, boolean dummy, IHasher h) {
        map = new theLinkedHashMap<E, Object>(capacity, loadFactor, h);
    }
    
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }
    
    public int size() {
        return map.size();
    }
    
    public boolean isEmpty() {
        return map.isEmpty();
    }
    
    public boolean contains(Object o) {
        return map.containsKey(o);
    }
    
    public boolean add(E e) {
        // Every stored value is the non-null marker, so a null result from put means the key was
        // absent and the set has changed.
        return map.put(e, PRESENT) == null;
    }
    
    public boolean remove(Object o) {
        // A result equal to the marker means the key was present and has now been removed; an
        // absent key yields false.
        return map.remove(o) == PRESENT;
    }
    
    public void clear() {
        map.clear();
    }
    
    public Object clone() {
        try {
            theHashSet<E> newSet = (theHashSet<E>) super.clone();
            // super.clone leaves newSet.map referring to this set's map, so it is replaced with
            // map.clone().
            newSet.map = (theHashMap<E, Object>) map.clone();
            return newSet;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone is not expected to throw here.
            throw new InternalError();
        }
    }
    
    private void writeObject(ObjectOutputStream s)
            throws IOException {
        // The fields written after this must stay in the exact order readObject reads them back.
        s.defaultWriteObject();

        // Write out hasher, capacity and load factor
        s.writeObject(map.getHasher());
        s.writeInt(map.capacity());
        s.writeFloat(map.loadFactor());

        // Write out size
        s.writeInt(map.size());

        // Write out all elements in the proper order.
        for (Object o : map.keySet()) {
            s.writeObject(o);
        }
    }
    
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        
        IHasher h = (IHasher)s.readObject();
        // Exact class checks, so subclasses are kept as read, swap a deserialized IdentityHasher
        // or JavaHasher for its shared INSTANCE.
        if (h.getClass().equals(IdentityHasher.class))
            h = IdentityHasher.INSTANCE;
        else if (h.getClass().equals(JavaHasher.class))
            h = JavaHasher.INSTANCE;
        
        int capacity = s.readInt();
        float loadFactor = s.readFloat();
        // A theLinkedHashSet needs a linked map to get its ordered iteration back; other sets get
        // a plain theHashMap.
        map = (this instanceof theLinkedHashSet ?
            new theLinkedHashMap<E, Object>(capacity, loadFactor, h) :
                new theHashMap<E, Object>(capacity, loadFactor, h));
        
        // Read in size
        int size = s.readInt();
        
        // Read in all elements
        for (int i = 0; i < size; i++) {
            E e = (E) s.readObject();
            // Each element is put again, so it is hashed with the restored hasher rather than its
            // written position.
            map.put(e, PRESENT);
        }
    }
    
    @Override
    public boolean removeAll(Collection<?> c) {
        boolean modified = false;
        // Removes each element of c one at a time through this set's remove; the result is true if
        // any call removed something.
        for (Object o : c)
            modified |= remove(o);
        return modified;
    }

    @Override
    public int hashCode() {
    	IHasher h = map.getHasher();
        int hashCode = 0;
        // Sums hasher-based hashes rather than element hashCode, so it stays consistent with the
        // hasher's equality; a null element adds 0.
        for (Object o : this) {
        	if (o != null)
        		hashCode += h.hash(o);
        }
        return hashCode;
    }

}
