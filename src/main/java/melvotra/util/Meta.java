package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a set of mappings.
 * 
 * Part of a system for the purpose of reusing equivalent instances where possible.
 * Callers of set methods should reassign with the returned instance.
 */
public class Meta implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    
    // fields
    /**
     * Pool used to reuse equivalent instances.
     */
    private final MetaPool d_pool;

    /**
     * Our key/value table.
     * It is assumed that key instances are constant as are their hash codes while they are included.
     */
    private HashMap<Serializable,Serializable> d_table = new HashMap<>();


    // construction
    protected Meta() {
        // A meta built this way has no pool, so set and multiSet, which go through the pool,
        // cannot be used on it.
        this(null);
    }

    public Meta(MetaPool pool) {
        d_pool = pool;
    }


    // getters
    /**
     * Gets the pool used for reuse of objects.
     */
    @SuppressWarnings("unchecked")
    public <T extends MetaPool> T getPool() {
        // Unchecked cast; a wrong type argument fails with ClassCastException where the caller
        // assigns the result.
        return (T)d_pool;
    }


    // methods
    /**
     * Good for when null values represent something and contains is required or for performance reasons.
     */
    public boolean isSet(Object key) {
        // Unlike get, this tells a key mapped to null apart from a key that is absent.
        return d_table.containsKey(key);
    }


    @SuppressWarnings("unchecked")
    public <T extends Serializable> T get(Serializable key) {
        // Unchecked cast; the stored value's type is only checked where the caller assigns it.
        return (T) d_table.get(key);
    }


    /**
     * Adds a single entry the easy way, no special behavior should be defined in this method.
     * * Bad for concurrent modification.
     * * Assumed called immediately after construction.
     */
    public <T extends Serializable> void lightSet(Serializable key, T val) {
        d_table.put(key, val);
    }
    
    
    /**
     * Adds multiple entries the easy way, no special behavior should be defined in this method.
     * * Bad for concurrent modification.
     * * Assumed called immediately after construction.
     */
    public <T extends Serializable> void lightMultiSet(Serializable val, Serializable... keys) {
        for (Serializable key : keys) {
            d_table.put(key, val);
        }
    }
    
    
    /**
     * Adds a given mapping to a copy of this object's table.
     */
    public <T extends Serializable> Meta set(Serializable key, T val) {
        // Copy on write: this instance is never changed, and the clone gets its own table.
        Meta meta = (Meta)clone();
        meta.lightSet(key, val);
        // The pool may return an existing equal instance instead of the copy, so callers must use
        // the returned value.
        return d_pool.get(meta);
    }


    /**
     * Adds multiple mappings to a copy of this object's table.
     */
    public <T extends Serializable> Meta multiSet(Serializable val, Serializable... keys) {
        Meta meta = (Meta)clone();
        meta.lightMultiSet(val, keys);
        return d_pool.get(meta);
    }


    private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
        aStream.defaultReadObject();
        
        // add deserialized back into the pool
        if (d_pool != null) {
            // The returned pooled instance is discarded, so this deserialized object is kept even
            // if an equal one is already pooled.
            d_pool.get(this);
        }
    }
    
    
    @Override
    protected Object clone() {
        try {		
            Meta copy = (Meta)super.clone();
            // HashMap.clone is shallow: keys and values are shared, and only the table itself is
            // separate.
            copy.d_table = (HashMap<Serializable,Serializable>)d_table.clone();
            return copy;
        }
        catch (CloneNotSupportedException ex) {
            assert false;
            return null;
        }
    }
    

    @Override
    public int hashCode() {
        // sum parts independent of order
        int hash = 0;
        for (Map.Entry<Serializable,Serializable> kv : d_table.entrySet()) {
            // mask key
            int curr = (kv.getKey()).hashCode() & (~0xFFFF);

            // mix in value if not null
            if (kv.getValue() != null) {
                curr |= (kv.getValue()).hashCode();
            }

            // add over all entries
            hash += curr;
        }

        // final
        return hash;
    }

    
    @Override
    public boolean equals(Object aObj) {
        if (aObj == this) {
            return true;
        }
        
        if (!(aObj instanceof Meta)) {
            return false;
        }
        
        Meta other = (Meta)aObj;
        // Equality compares table contents only; the pool is not part of it.
        return (this == other) || d_table.equals(other.d_table);
    }
}
