/*
 * Finds entries by hashing through hash(), choosing a bucket with indexFor and walking that chain.
 * At each entry it compares the stored hash first, then identity, then the hasher's equality. New
 * keys go through addEntry and createEntry, which double the table once size reaches threshold.
 * Iterators record modCount when they are made and fail if it changes other than through their own
 * remove. clone and readObject rebuild the table by putting every entry again, so init and the
 * other subclass hooks run on the new copy too.
 */
package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Hash map of chained buckets whose keys are hashed and matched by a pluggable {@link IHasher}
 * (Java equality by default). Subclasses hook into {@link #init}, {@link #addEntry},
 * {@link #createEntry}, {@link #transfer} and the entries' recordAccess/recordRemoval.
 */
@Deprecated
public class theHashMap<K,V> extends AbstractMap<K,V> implements Map<K,V>, Cloneable, Serializable
{
    private static final long serialVersionUID = 362498820763181265L;

    static final int DEFAULT_INITIAL_CAPACITY = 16;
    /**
     * The largest table length. Once the table is this long, resize no longer grows it and sets
     * threshold to Integer.MAX_VALUE instead.
     */
    static final int MAXIMUM_CAPACITY = 1 << 30;
    static final float DEFAULT_LOAD_FACTOR = 0.75f;

    /** The buckets; the length is always a power of two. */
    transient Entry<K,V>[] table;

    /**
     * Number of entries, kept up to date by createEntry, removeEntryForKey and clear.
     */
    transient int size;

    /** The size at which the table is resized. */
    int threshold;

    /**
     * The fraction of capacity at which the table grows; for example, 16 buckets at 0.75 give a
     * threshold of 12.
     */
    final float loadFactor;

    /**
     * Every hash and key comparison in the map goes through this hasher, and each entry gets it
     * for its own equals and hashCode.
     */
    private final IHasher<K> hasher;

    /** Counts structural changes, so iterators can fail fast. */
    transient volatile int modCount;

    /**
     * Made on the first call to entrySet and then reused; clone sets it to null so the copy does
     * not share the original's view.
     */
    private transient Set<Map.Entry<K,V>> entrySet;

    public theHashMap(int initialCapacity, float loadFactor, IHasher<K> h) {
        // !(loadFactor > 0) also rejects NaN, because NaN fails every comparison.
        if (initialCapacity < 0 || !(loadFactor > 0))
            throw new IllegalArgumentException("Illegal capacity or load factor: " + initialCapacity + ", " + loadFactor);
        // Rounds the requested capacity up to a power of two, capped at MAXIMUM_CAPACITY; for
        // example, 20 gives 32 and 0 gives 1.
        int capacity = 1;
        while (capacity < Math.min(initialCapacity, MAXIMUM_CAPACITY))
            capacity <<= 1;
        this.loadFactor = loadFactor;
        this.hasher = h;
        // With capacity 32 and the default factor of 0.75, the threshold is 24.
        threshold = (int) (capacity * loadFactor);
        table = new Entry[capacity];
        // Runs after table and hasher are set, so an override of init can use both.
        init();
    }

    public theHashMap(int initialCapacity, float loadFactor) {
        this(initialCapacity, loadFactor, JavaHasher.INSTANCE);
    }

    public theHashMap(int initialCapacity, IHasher<K> h) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR, h);
    }

    public theHashMap(int initialCapacity) {
        this(initialCapacity, DEFAULT_LOAD_FACTOR);
    }

    public theHashMap(IHasher<K> h) {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, h);
    }

    public theHashMap() {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public theHashMap(Map<? extends K, ? extends V> m) {
        this(JavaHasher.INSTANCE, m);
    }

    public theHashMap(IHasher<K> h, Map<? extends K, ? extends V> m) {
        // Sizes the table so m fits without a resize. For example, 20 entries give 20 / 0.75 + 1 =
        // 27, which rounds up to 32 buckets with a threshold of 24.
        this(Math.max((int) (m.size() / DEFAULT_LOAD_FACTOR) + 1, DEFAULT_INITIAL_CAPACITY), DEFAULT_LOAD_FACTOR, h);
        // putAll calls put for each entry, so keys are matched by h, and keys of m that h treats
        // as equal collapse into one entry.
        putAll(m);
    }

    /** Called by every constructor and by deserialization once the table exists, before any entry is added. */
    void init() {
    }

    public IHasher<K> getHasher() {
        return hasher;
    }

    public int capacity() {
        return table.length;
    }

    public float loadFactor() {
        return loadFactor;
    }

    /** Spreads the hasher's hash so that the low bits, which pick the bucket, depend on all bits. */
    final int hash(Object key) {
        // For example, a hash of 0x00010000 spreads to 0x00010001, so it lands in bucket 1 of a
        // 16-bucket table instead of bucket 0.
        int h = hasher.hash(key);
        return h ^ (h >>> 16);
    }

    static int indexFor(int h, int length) {
        // length is a power of two, so the mask always gives an index from 0 to length - 1, even
        // for a negative h; for example, h = -1 with length 16 gives 15.
        return h & (length - 1);
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public boolean isEmpty() {
        return size == 0;
    }

    @Override
    public V get(Object key) {
        Entry<K,V> e = getEntry(key);
        return e == null ? null : e.value;
    }

    @Override
    public boolean containsKey(Object key) {
        return getEntry(key) != null;
    }

    Entry<K,V> getEntry(Object key) {
        int hash = hash(key);
        for (Entry<K,V> e = table[indexFor(hash, table.length)]; e != null; e = e.next) {
            // Comparing the stored hash first avoids calling the hasher on most entries that don't
            // match; the identity check matches the same key object without calling the hasher at
            // all.
            if (e.hash == hash && (e.key == key || hasher.equal(e.key, key)))
                return e;
        }
        return null;
    }

    @Override
    public V put(K key, V value) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        for (Entry<K,V> e = table[i]; e != null; e = e.next) {
            // An existing key keeps its entry and its original key object and only the value
            // changes, so modCount stays the same and open iterators can go on.
            if (e.hash == hash && (e.key == key || hasher.equal(e.key, key))) {
                V old = e.value;
                e.value = value;
                // Hook for subclasses; the base Entry does nothing here.
                e.recordAccess(this);
                return old;
            }
        }
        // A new key is a structural change, so modCount goes up before the entry is linked in.
        modCount++;
        // i was computed for the current table, and addEntry uses it before any resize can change
        // the table length.
        addEntry(hash, key, value, i);
        return null;
    }

    void resize(int newCapacity) {
        // At the maximum length the table stays as it is, and threshold is raised so that addEntry
        // stops calling resize.
        if (table.length == MAXIMUM_CAPACITY) {
            threshold = Integer.MAX_VALUE;
            return;
        }
        Entry<K,V>[] newTable = new Entry[newCapacity];
        // Entries are moved before the table field changes, so transfer still reads the old
        // buckets through table.
        transfer(newTable);
        table = newTable;
        // For example, doubling from 16 to 32 buckets at 0.75 moves the threshold from 12 to 24.
        threshold = (int) (newCapacity * loadFactor);
    }

    /** Moves all entries into {@code newTable}. */
    void transfer(Entry[] newTable) {
        for (int j = 0; j < table.length; j++) {
            Entry<K,V> e = table[j];
            while (e != null) {
                Entry<K,V> next = e.next;
                // Reuses the stored hash, so the hasher is not called again while resizing.
                int i = indexFor(e.hash, newTable.length);
                // Each entry is pushed onto the head of its new bucket, which reverses the order
                // of entries that end up in the same bucket.
                e.next = newTable[i];
                newTable[i] = e;
                e = next;
            }
        }
    }

    @Override
    public V remove(Object key) {
        Entry<K,V> e = removeEntryForKey(key);
        return e == null ? null : e.value;
    }

    Entry<K,V> removeEntryForKey(Object key) {
        int hash = hash(key);
        int i = indexFor(hash, table.length);
        Entry<K,V> prev = null;
        // prev follows one step behind e, so a matching entry can be unlinked either from its
        // predecessor or from the head of the bucket.
        for (Entry<K,V> e = table[i]; e != null; prev = e, e = e.next) {
            if (e.hash == hash && (e.key == key || hasher.equal(e.key, key))) {
                modCount++;
                size--;
                if (prev == null)
                    table[i] = e.next;
                else
                    prev.next = e.next;
                // Runs after unlinking, so the hook sees the entry already taken out of its chain.
                e.recordRemoval(this);
                return e;
            }
        }
        return null;
    }

    @Override
    public void clear() {
        modCount++;
        // The table keeps its length, so capacity does not shrink after clear.
        for (int i = 0; i < table.length; i++)
            table[i] = null;
        size = 0;
    }

    /** Adds a new entry to bucket {@code bucketIndex}, then doubles the table if the threshold is reached. */
    void addEntry(int hash, K key, V value, int bucketIndex) {
        createEntry(hash, key, value, bucketIndex);
        // size already counts the new entry; for example, with a threshold of 12, the 12th entry
        // doubles 16 buckets to 32.
        if (size >= threshold)
            resize(2 * table.length);
    }

    void createEntry(int hash, K key, V value, int bucketIndex) {
        // The new entry becomes the head of the bucket and links to the old head.
        table[bucketIndex] = new Entry<K,V>(hasher, hash, key, value, table[bucketIndex]);
        size++;
    }

    @Override
    public Object clone() {
        theHashMap<K,V> result;
        try {
            // Object.clone copies fields shallowly, so until the lines below replace them, the
            // copy shares table and entrySet with this map.
            result = (theHashMap<K,V>) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
        // The copy gets its own buckets of the same length. Because entries are put again, it
        // holds new Entry objects with the same keys and values.
        result.table = new Entry[table.length];
        result.entrySet = null;
        result.modCount = 0;
        result.size = 0;
        result.init();
        // Goes through this map and puts each entry into the copy, so the copy's own hooks run for
        // every entry.
        for (Map.Entry<K,V> e : entrySet())
            result.put(e.getKey(), e.getValue());
        return result;
    }

    static class Entry<K,V> implements Map.Entry<K,V> {
        final K key;
        V value;
        Entry<K,V> next;
        /**
         * The spread hash from theHashMap.hash, stored so that lookups and resizes don't have to
         * call the hasher again.
         */
        final int hash;
        /**
         * The map's hasher, so that equals and hashCode match keys the same way the map does.
         */
        private final IHasher<K> hasher;

        Entry(IHasher<K> h, int hash, K key, V value, Entry<K,V> next) {
            this.hasher = h;
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V newValue) {
            V old = value;
            value = newValue;
            return old;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Map.Entry))
                return false;
            Map.Entry<?,?> e = (Map.Entry<?,?>) o;
            // Keys are compared by the hasher and values by Objects.equals, so two null values
            // count as equal.
            return hasher.equal(key, e.getKey()) && java.util.Objects.equals(value, e.getValue());
        }

        @Override
        public int hashCode() {
            // Uses the raw hash from the hasher, not the spread value stored in hash.
            return hasher.hash(key) ^ java.util.Objects.hashCode(value);
        }

        /** Called when an existing entry's value is replaced. */
        void recordAccess(theHashMap<K,V> m) {
        }

        /** Called when the entry is removed from the table. */
        void recordRemoval(theHashMap<K,V> m) {
        }
    }

    /**
     * Walks the buckets from index 0 upward and each chain from its head.
     */
    private abstract class HashIterator<E> implements Iterator<E> {
        Entry<K,V> next;
        /**
         * Any put of a new key, remove or clear made on the map after this point, other than
         * through this iterator, makes nextEntry throw.
         */
        int expectedModCount = modCount;
        int index;
        Entry<K,V> current;

        HashIterator() {
            // Moves to the first non-empty bucket, so hasNext is true right away when the map has
            // entries.
            advance(null);
        }

        private void advance(Entry<K,V> from) {
            next = from;
            // index is the next bucket to read; when it reaches table.length, next stays null and
            // iteration is over.
            while (next == null && index < table.length)
                next = table[index++];
        }

        @Override
        public final boolean hasNext() {
            return next != null;
        }

        final Entry<K,V> nextEntry() {
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            if (next == null)
                throw new NoSuchElementException();
            current = next;
            // Finds the following entry before returning, so removing current afterwards does not
            // lose the rest of the chain.
            advance(current.next);
            return current;
        }

        @Override
        public void remove() {
            // current is cleared after each remove, so calling remove a second time without next
            // throws.
            if (current == null)
                throw new IllegalStateException();
            if (modCount != expectedModCount)
                throw new ConcurrentModificationException();
            // Removing through the map raises modCount; the iterator then takes on the new count
            // so it can keep going.
            removeEntryForKey(current.key);
            current = null;
            expectedModCount = modCount;
        }
    }

    /**
     * Each call makes a new iterator over the current table.
     */
    Iterator<K> newKeyIterator() {
        return new HashIterator<K>() {
            public K next() { return nextEntry().key; }
        };
    }

    Iterator<V> newValueIterator() {
        return new HashIterator<V>() {
            public V next() { return nextEntry().value; }
        };
    }

    Iterator<Map.Entry<K,V>> newEntryIterator() {
        return new HashIterator<Map.Entry<K,V>>() {
            public Map.Entry<K,V> next() { return nextEntry(); }
        };
    }

    @Override
    public Set<K> keySet() {
        // Makes a new view on each call, backed by this map; its remove and clear change the map
        // and raise modCount.
        return new AbstractSet<K>() {
            public Iterator<K> iterator() { return newKeyIterator(); }
            public int size() { return size; }
            public boolean contains(Object o) { return containsKey(o); }
            public boolean remove(Object o) { return removeEntryForKey(o) != null; }
            public void clear() { theHashMap.this.clear(); }
        };
    }

    @Override
    public Collection<V> values() {
        // No contains override, so AbstractCollection's scan over the value iterator is used.
        return new AbstractCollection<V>() {
            public Iterator<V> iterator() { return newValueIterator(); }
            public int size() { return size; }
            public void clear() { theHashMap.this.clear(); }
        };
    }

    @Override
    public Set<Map.Entry<K,V>> entrySet() {
        if (entrySet == null) {
            // No contains or remove override, so AbstractSet's versions based on the iterator are
            // used, and their removals go through HashIterator.remove.
            entrySet = new AbstractSet<Map.Entry<K,V>>() {
                public Iterator<Map.Entry<K,V>> iterator() { return newEntryIterator(); }
                public int size() { return size; }
                public void clear() { theHashMap.this.clear(); }
            };
        }
        return entrySet;
    }

    /**
     * Writes the bucket count, the size, then each key and value in iteration order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {
        // Writes the fields that are not transient, which are threshold, loadFactor and hasher, so
        // the hasher must itself be serializable.
        s.defaultWriteObject();
        // The bucket count is written so the reader can restore the same capacity.
        s.writeInt(table.length);
        s.writeInt(size);
        for (Map.Entry<K,V> e : entrySet()) {
            s.writeObject(e.getKey());
            s.writeObject(e.getValue());
        }
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        s.defaultReadObject();
        // Restores the table at the saved length before init, in the same order as the
        // constructor. size and modCount are transient and start at 0, and put counts size back
        // up.
        table = new Entry[s.readInt()];
        init();
        // Entries are put one by one, so each is hashed again with the deserialized hasher.
        // threshold comes back as saved and is not recomputed.
        int n = s.readInt();
        for (int i = 0; i < n; i++) {
            K key = (K) s.readObject();
            V value = (V) s.readObject();
            put(key, value);
        }
    }
}
