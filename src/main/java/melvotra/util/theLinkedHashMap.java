package melvotra.util;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Hash map that also threads every entry onto a circular doubly linked list headed by a sentinel.
 * The list gives iteration order: insertion order, or access order when accessOrder is true.
 */
@Deprecated
public class theLinkedHashMap<K,V>
    extends theHashMap<K,V>
    implements Map<K,V>
{
    private static final long serialVersionUID = 3801124242820219131L;

    /**
     * The head of the doubly linked list.
     */
    transient Entry<K,V> header;

    /**
     * The iteration ordering method for this linked hash map: <tt>true</tt>
     * for access-order, <tt>false</tt> for insertion-order.
     */
    final boolean accessOrder;

    /**
     * The constructors without an accessOrder argument all use insertion order.
     */
    public theLinkedHashMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        accessOrder = false;
    }
    
    public theLinkedHashMap(int initialCapacity, float loadFactor, IHasher<K> h) {
        super(initialCapacity, loadFactor, h);
        accessOrder = false;
    }
    
    public theLinkedHashMap(int capacity) {
    	super(capacity);
    	accessOrder = false;
    }
    
    public theLinkedHashMap(int capacity, IHasher<K> h) {
    	super(capacity, h);
    	accessOrder = false;
    }

    public theLinkedHashMap(){
    	accessOrder = false;
    }
    
    public theLinkedHashMap(IHasher<K> h) {
    	super(h);
    	accessOrder = false;
    }
    
    public theLinkedHashMap(Map<? extends K, ? extends V> m) {
        super(m);
        accessOrder = false;
    }
    
    public theLinkedHashMap(IHasher<K> h, Map<? extends K, ? extends V> m) {
        super(h, m);
        accessOrder = false;
    }
    
    public theLinkedHashMap(int initialCapacity,
            float loadFactor,
            boolean accessOrder) {
        super(initialCapacity, loadFactor);
        this.accessOrder = accessOrder;
    }
    
    public theLinkedHashMap(int initialCapacity,
            float loadFactor,
            boolean accessOrder,
            IHasher<K> h) {
        super(initialCapacity, loadFactor, h);
        this.accessOrder = accessOrder;
    }

    @Override
    void init() {
        // Sentinel entry with hash -1 and a null key. It is never stored in the table. Linking it
        // to itself marks the list as empty.
        header = new Entry<K,V>(getHasher(), -1, null, null, null);
        header.before = header.after = header;
    }
    
    /**
     * Transfers all entries to new table array, iterating over the
     * linked list.
     */
    @Override
    void transfer(theHashMap.Entry[] newTable) {
        // Walks the linked list rather than the old buckets, reusing each entry and pushing it
        // onto the front of its new bucket chain.
        int newCapacity = newTable.length;
        for (Entry<K,V> e = header.after; e != header; e = e.after) {
            int index = indexFor(e.hash, newCapacity);
            e.next = newTable[index];
            newTable[index] = e;
        }
    }

    /**
     * Returns <tt>true</tt> if this map maps one or more keys to the
     * specified value.
     *
     * @param value value whose presence in this map is to be tested
     * @return <tt>true</tt> if this map maps one or more keys to the
     *         specified value
     */
    public boolean containsValue(Object value) {
        if (value==null) {
            // Null values are tested with == because equals cannot be called on null.
            for (Entry e = header.after; e != header; e = e.after)
                if (e.value==null)
                    return true;
        } else {
            for (Entry e = header.after; e != header; e = e.after)
                if (value.equals(e.value))
                    return true;
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped,
     * or {@code null} if this map contains no mapping for the key.
     */
    public V get(Object key) {
        Entry<K,V> e = (Entry<K,V>) getEntry(key);
        if (e == null)
            return null;
        // In an access-ordered map this moves the entry to the tail and bumps modCount. A get
        // during iteration therefore makes the iterator throw ConcurrentModificationException.
        e.recordAccess(this);
        return e.value;
    }

    /**
     * Removes all of the mappings from this map.
     * The map will be empty after this call returns.
     */
    public void clear() {
        super.clear();
        // super.clear is not relied on for the list, so the sentinel is re-linked to itself here.
        header.before = header.after = header;
    }
    
    //////////// iterator classes
    
    static abstract class LinkedHashIterator<T> implements Iterator<T> {
        Entry nextEntry;
        Entry lastReturned = null;

        /**
         * The modCount value that the iterator believes that the backing
         * map should have.  If this expectation is violated, the iterator
         * has detected concurrent modification.
         */
        int expectedModCount;
        
        final theLinkedHashMap map;

        LinkedHashIterator(theLinkedHashMap map) {
            this.map = map;
            nextEntry = map.header.after;
            expectedModCount = map.modCount;
        }
        
        public boolean hasNext() {
            // The list is circular, so reaching the sentinel again means the end.
            return nextEntry != map.header;
        }

        public void remove() {
            if (lastReturned == null)
                throw new IllegalStateException();
            if (map.modCount != expectedModCount)
                throw new ConcurrentModificationException();

            map.remove(lastReturned.key);
            lastReturned = null;
            // Resync after this iterator's own removal so the next call does not report it as a
            // concurrent change.
            expectedModCount = map.modCount;
        }

        Entry nextEntry() {
            if (map.modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (nextEntry == map.header)
                throw new NoSuchElementException();

            Entry e = lastReturned = nextEntry;
            nextEntry = e.after;
            return e;
        }
    }
    
    static class KeyIterator<K,V> extends LinkedHashIterator<K> {
        KeyIterator(theLinkedHashMap<K,V> m) {
            super(m);
        }

        public K next() {
            return (K) nextEntry().getKey();
        }
    }

    static class ValueIterator<K,V> extends LinkedHashIterator<V> {
        ValueIterator(theLinkedHashMap<K,V> m) {
            super(m);
        }

        public V next() {
            return (V) nextEntry().value;
        }
    }

    static class EntryIterator<K,V> extends LinkedHashIterator<Map.Entry<K,V>> {
        EntryIterator(theLinkedHashMap<K,V> m) {
            super(m);
        }

        public Map.Entry<K, V> next() {
            return (Map.Entry<K, V>) nextEntry();
        }
    }
    
    ////////////////
    
    Iterator<K> newKeyIterator() {
        return new KeyIterator<K,V>(this);
    }

    Iterator<V> newValueIterator() {
        return new ValueIterator<K,V>(this);
    }
    
    Iterator<Map.Entry<K,V>> newEntryIterator() {
        return new EntryIterator<K,V>(this);
    }
    
    /**
     * Inserts the newly allocated entry at the end of the linked list and
     * removes the eldest entry if appropriate.
     */
    void addEntry(int hash, K key, V value, int bucketIndex) {
        createEntry(hash, key, value, bucketIndex);

        // Remove eldest entry if instructed, else grow capacity if appropriate
        Entry<K,V> eldest = header.after;
        // When the eldest is removed the size is unchanged, so no resize is considered.
        if (removeEldestEntry(eldest)) {
            removeEntryForKey(eldest.key);
        } else {
            // Doubles the table once size reaches threshold.
            if (size >= threshold)
                resize(2 * table.length);
        }
    }
    
    void createEntry(int hash, K key, V value, int bucketIndex) {
        theHashMap.Entry<K,V> old = table[bucketIndex];
        Entry<K,V> e = new Entry<K,V>(getHasher(), hash, key, value, old);
        table[bucketIndex] = e;
        // The new entry goes at the head of its bucket chain and at the tail of the list, just
        // before the sentinel.
        e.addBefore(header);
        size++;
    }

    /**
     * Returns <tt>true</tt> if this map should remove its eldest entry.
     * This method is invoked after inserting a new entry into the map.
     * It provides the implementor with the opportunity to remove the
     * eldest entry each time a new one is added.
     *
     * <p>This implementation merely returns <tt>false</tt> (so that this
     * map acts like a normal map - the eldest element is never removed).
     *
     * @param    eldest The least recently inserted entry in the map, or if
     *           this is an access-ordered map, the least recently accessed
     *           entry.  This is the entry that will be removed if this
     *           method returns <tt>true</tt>.
     * @return   <tt>true</tt> if the eldest entry should be removed
     *           from the map; <tt>false</tt> if it should be retained.
     */
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return false;
    }
    
    
    /**
     * LinkedHashMap entry.
     */
    static class Entry<K,V> extends theHashMap.Entry<K,V> {
        // These fields comprise the doubly linked list used for iteration.
        Entry<K,V> before, after;

        Entry(IHasher<K> h, int hash, K key, V value, theHashMap.Entry<K,V> next) {
            super(h, hash, key, value, next);
        }

        /**
         * Removes this entry from the linked list.
         */
        private void remove() {
            // Unlinks from the iteration list only; the bucket chain is handled separately.
            before.after = after;
            after.before = before;
        }

        /**
         * Inserts this entry before the specified existing entry in the list.
         */
        final void addBefore(Entry<K,V> existingEntry) {
            // The entry's own links are set first, so the neighbours can be pointed at it.
            after  = existingEntry;
            before = existingEntry.before;
            before.after = this;
            after.before = this;
        }

        /**
         * If the enclosing Map is access-ordered, moves the entry
         * to the end of the list; otherwise, does nothing.
         */
        void recordAccess(theHashMap<K,V> m) {
            theLinkedHashMap<K,V> lm = (theLinkedHashMap<K,V>)m;
            if (lm.accessOrder) {
                lm.modCount++;
                remove();
                addBefore(lm.header);
            }
        }

        void recordRemoval(theHashMap<K,V> m) {
            // Keeps the list in step when the entry leaves the table.
            remove();
        }
    }
}
