/*
 * Stores property values in a map keyed by each Prop's key, and a lookup of an unset key falls
 * back to the Prop's default. While nothing is set, the field holds the shared immutable empty
 * map. Writes swap in a mutable map from newMap, and a removal that empties it or a clear puts the
 * shared empty map back. A clone gets its own copy of the map, so two sets never share a mutable
 * one.
 */
package melvotra.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

public class PropertySet implements Serializable, Cloneable, IPropertySet {

    static final long serialVersionUID = 1L;
    
    //XXX So this is lazily initialized. It doesn't have to be!
    private Map<Object, Object> d_props = Collections.emptyMap();

    public boolean isEmpty() {
        return d_props.isEmpty();
    }

    //The selection of which map impacts the behavior of which keys come first.
    protected Map<Object, Object> newMap() {
        // Both preSet and clone call this, so an override changes the iteration order of stored
        // and cloned sets alike.
        return new HashMap<>();
    }

    public Map<Object, Object> getMap() {
        return d_props;
    }
    
    @Override
    public Set<?> getDefinedKeys() {
        return d_props.keySet();
    }
    
    @Override
    public PropertySet clone() {
        try {
            PropertySet clone = (PropertySet) super.clone();

            // super.clone copied only the field reference. A set that holds its own map gets a
            // fresh copy, while the shared empty map cannot be written to and can stay shared.
            if(clone.d_props != Collections.emptyMap()) {
                clone.d_props = newMap();
                clone.d_props.putAll(this.d_props);   
            }

            return clone;
        } catch(CloneNotSupportedException ex) {
            assert false;
            return null;
        }
    }
    
    /**
     * Clones a set and allows updating of values.
     * @param replacer The replacer function. Run over each property individually and the property is automatically replaced if the ref changes.
     * @return The cloned set with the replaced values.
     */
    public PropertySet clone(BiFunction<Object, Object, Object> replacer) {
        var clone = this.clone();
        for(var entry : d_props.entrySet()) {
            var newVal = replacer.apply(entry.getKey(), entry.getValue());
            // Identity, not equals, decides replacement, so returning the same reference leaves
            // the copied entry untouched.
            if(newVal == entry.getValue()) continue;
            clone.d_props.put(entry.getKey(), newVal);
        }
        return clone;
    }

    @Override
    public <T> void set(Prop<T> prop, T val) {
        preSet();
        d_props.put(prop.key, val);
    }

    private void preSet() {
        // This is an identity check against the shared empty map, which cannot be written to.
        if(d_props == Collections.emptyMap()) d_props = newMap();
    }
    
    @Override
    public <T> void remove(Prop<T> prop) {
        remove(prop.key);
    }
    
    public void clear() {
        d_props = Collections.emptyMap();
    }

    private void remove(Object key) {
        // An empty map has nothing to remove, and returning early leaves the shared empty map
        // untouched.
        if(d_props.isEmpty()) return;
        d_props.remove(key);
        postRemove();
    }

    private void postRemove() {
        if(d_props.isEmpty()) d_props = Collections.emptyMap();
    }

    @Override
    public <T> T get(Prop<T> prop) {
        return (T) d_props.getOrDefault(prop.key, prop.defVal);
    }

    public int size() {
        return d_props.size();
    }

    private static final Object UNMAPPED = new Object();
    @Override
    public <T> void merge(IPropertySet other, Prop<T> prop) {
        if(other instanceof PropertySet otherSet) {
            // UNMAPPED tells an absent key apart from one mapped to null, so a stored null is
            // copied rather than removed.
            var otherVal = otherSet.d_props.getOrDefault(prop.key, UNMAPPED);
            if(otherVal == UNMAPPED) remove(prop);
            else set(prop, (T) otherVal);
        } else {
            IPropertySet.super.merge(other, prop);
        }
    }
    
    public void merge(PropertySet merged) {
        preSet();
        d_props.putAll(merged.d_props);
    }

    @Override
    public <T> boolean isDefined(Prop<T> prop) {
        return d_props.containsKey(prop.key);
    }

}
