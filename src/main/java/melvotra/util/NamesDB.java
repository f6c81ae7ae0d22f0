package melvotra.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps name generators per class.
 */
public class NamesDB implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    
    // fields
    private static final NameGenerator s_defGen = new NameGenerator("", 2, true); 
    /**
     * Lookups of unregistered classes are cached here as well, including the default generator.
     */
    private Map<Class,NameGenerator> d_nameGens = new HashMap<>();


    /**
     * Generates names for the given item type.
     */
    public interface INameGen<T> {
        List<String> generate(NameGenerator gen, List<T> items);
    }

    
    // helpers
    protected <T> List<String> generateNames(Collection<T> items, INameGen<T> root) {
        // group items by their name generator
        Map<NameGenerator,List<T>> tmp = new LinkedIdentityHashMap<>();
        // Items sharing a generator are grouped so one generate call can give them distinct names.
        for (T item : items) {
            NameGenerator gen = getNames(item);

            List<T> group = tmp.get(gen);
            if (group == null) {
                group = new ArrayList<>();
                tmp.put(gen, group);
            }
            group.add(item);
        }

        // request names
        Map<T,String> genNames = new IdentityHashMap<>();
        for (Map.Entry<NameGenerator,List<T>> kv : tmp.entrySet()) {
            // get
            List<T> objs = kv.getValue();
            // The generator must return at least one name per item, in item order, or the loop
            // below throws.
            List<String> names = root.generate(kv.getKey(), objs);

            // store
            for (int i = 0; i < objs.size(); i++) {
                // Keyed by item identity, so equal but distinct items keep separate names, while
                // an instance listed twice gets the later name both times.
                genNames.put(objs.get(i), names.get(i));
            }
        }

        // reform in original order 
        List<String> names = new ArrayList<>(items.size());
        for (T item : items) {
            names.add(genNames.get(item));
        }
        return names;
    }
    
    // methods
    @Override
    public NamesDB clone() {
        return clone(false);
    }

    
    /**
     * Creates a copy with shallow references.
     * Optionally, may also make a deep copy.
     */
    public NamesDB clone(boolean isDeep) {
        try {		
            NamesDB cpy = (NamesDB)super.clone();
        
            // mapping
            cpy.d_nameGens = new HashMap<>();
            for (Map.Entry<Class,NameGenerator> kv : d_nameGens.entrySet()) {
                // A shallow copy shares generators, so registrations on either copy show in both;
                // a deep copy clones each one.
                cpy.d_nameGens.put(kv.getKey(), isDeep ? kv.getValue().clone() : kv.getValue());
            }
            
            return cpy;
        }
        catch (CloneNotSupportedException ex) {
            assert(false);
            return null;
        }
    }
    
    
    /**
     * Registers a type with its associated name generator.
     */
    public void registerType(Class t, NameGenerator gen) {
        d_nameGens.put(t, gen);
    }
    
    
    /**
     * Gets the associated name gen for the object.
     */
    public NameGenerator getNames(Object o) {
        // Throws on a null object.
        return getNames(o.getClass());
    }
    
    
    /**
     * Gets the nameGen using the type to perform a lookup of a single generator.
     */
    public NameGenerator getNames(Class t) {
        NameGenerator gen = d_nameGens.get(t);
        if (gen == null) {
            // try parents
            gen = theUtil.findObjectForClass(d_nameGens, t);
            if (gen == null) {
                // The shared default has an empty base and allows duplicates, so it records no
                // registrations.
                gen = s_defGen;
            }

            // cache
            d_nameGens.put(t, gen);
        }

        return gen;
    }
}
