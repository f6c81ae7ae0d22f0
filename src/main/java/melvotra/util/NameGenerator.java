package melvotra.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Creates a series of incremental names for a given base.
 */
public class NameGenerator implements Serializable, Cloneable {
    static final long serialVersionUID = 1L;
    
    // fields
    private final String d_originalBaseName;
    private final boolean d_allowDuplicates;
    private String d_baseName;
    private final int d_minNumWidth;
    /**
     * The format and the used names are transient, rebuilt empty in readObject, so registrations
     * are lost across serialization.
     */
    private transient NumberFormat d_numFormat;
    private int d_index;
    private String d_currName;
    private transient Map<String, Integer> d_usedNames;

    
    // construction
    public NameGenerator(String baseName) {
        this(baseName, 2, false);
    }
    
    
    /**
     * @param baseName base to start incrementing from
     * @param minNumWidth minimum number of digits to use in a 0 prefixed generated number
     * @param allowDuplicates no uniqueness of names is enforced if true
     */
    public NameGenerator(String baseName, int minNumWidth, boolean allowDuplicates) {
        // Counting starts at 1 with no cached name, so the first generate call computes one.
        this(baseName, baseName, null, minNumWidth, 1, allowDuplicates);
    }
    
    
    /**
     * Full construction (use care to keep invariants).
     */
    public NameGenerator(String originalBaseName, String baseName, String currName,
                         int minNumWidth, int index, boolean allowDuplicates) {
        // fields
        d_allowDuplicates = allowDuplicates;

        d_originalBaseName = originalBaseName;
        d_minNumWidth = minNumWidth;

        // transient
        d_usedNames = new HashMap<>();

        // invariant
        d_baseName = baseName;
        d_index = index;
        d_currName = currName;
        
        // format build
        initNumberFormat();
    }
    

    // helpers
    private void readObject(ObjectInputStream aStream) throws IOException, ClassNotFoundException {
        aStream.defaultReadObject();
        
        // Transient fields are null after default deserialization and must be rebuilt before use.
        d_usedNames = new HashMap<>();
        
        // format build
        initNumberFormat();
    }
    
    
    private void initNumberFormat() {
        // prebuilt number format to save some work
        StringBuilder builder = new StringBuilder(3+d_minNumWidth);
        for (int i = 0; i < 3; i++) {
            builder.append('#');
        }
        for (int i = 0; i < d_minNumWidth; i++) {
            builder.append('0');
        }
        d_numFormat = new DecimalFormat(builder.toString());
    }

    
    // methods
    @Override
    public NameGenerator clone() {
        try {
            NameGenerator cpy = (NameGenerator)super.clone();

            // deep, but cheap copy if used during active use (though tough to avoid for alternate)
            cpy.d_usedNames = new HashMap<>(d_usedNames); 

            return cpy;
        }
        catch (CloneNotSupportedException ex) {
            assert(false);
            return null;
        }
    }
    
    
    /**
     * Clears all accumulated data.
     */
    public void reset() {
        d_usedNames.clear();

        d_baseName = d_originalBaseName;
        // Clearing the cached name makes the next generate call recompute it from index 1.
        d_index = 1;
        d_currName = null;
    }
    
    
    /**
     * Updates the base name to generate a unique name.
     */
    public void setBaseName(String baseName) {
        // Passing the current base keeps the counter and cached name; a null base throws.
        if (baseName.equals(d_baseName)) {
            return;
        }

        d_baseName = baseName;
        d_index = 1;
        d_currName = null;
    }
    
    
    public String getBaseName() {
        return d_baseName;
    }
    
    
    /**
     * Tells if there may be multiple objects using the same name.
     */
    public boolean getAllowsDuplicates() {
        return d_allowDuplicates;
    }
    
    
    /**
     * Registers an existing name to avoid duplicates.
     * Must be called if any names are generated.
     */
    public void registerName(String name) {
        if (d_allowDuplicates || name == null) {
            return;
        }

        // The pending name is computed before counting this one, so registering exactly that name
        // advances past it.
        String next = generateName();
        Integer cnt = d_usedNames.get(name);
        if (cnt == null) {
            cnt = 0;
        }
        // Counts allow a name to be registered several times; it stays taken until unregistered as
        // many times.
        d_usedNames.put(name, cnt+1);
        
        if (name.equals(next)) {
            d_currName = null;
            // Advances past the claimed name. Later searches start here, and the filter skips any
            // other registered names.
            d_index++;
        }
    }
    
    
    /**
     * Registers existing names to avoid duplicates.
     * Must be called if any names are generated.
     */
    public void registerNames(Collection<String> names) {
        for (String name : names) {
            registerName(name);
        }
    }
    
    
    /**
     * Unregisters one use of an existing, registered name.
     */
    public void unregisterName(String name) {
        if (d_allowDuplicates || name == null) {
            return;
        }
        
        Integer cnt = d_usedNames.get(name);
        // The name must be registered, since a missing count fails on unboxing.
        if (cnt <= 1) {
            d_usedNames.remove(name);
        }
        else {
            d_usedNames.put(name, cnt-1);
        }
    }
    
    
    /**
     * Registers a rename of an existing, used name for duplicates.
     */
    public void updateRegisteredName(String oldName, String newName) {
        if (d_allowDuplicates) {
            return;
        }
        
        unregisterName(oldName);
        registerName(newName);
    }
    
    
    /**
     * Checks if a name has already been registered.
     */
    public boolean isRegistered(String name) {
        // Always false when duplicates are allowed, because nothing is recorded then.
        return !d_allowDuplicates && d_usedNames.containsKey(name);
    }
    
    
    private Predicate<String> getFilter() {
        // Overrides nothing and accepts everything, so only registered names are rejected.
        return getFilter(Filters.rejectAll(String.class), Filters.acceptAll(String.class));
    }


    private Predicate<String> getFilter(
        Predicate<String> overrideFilter, 
        Predicate<String> filter
    ) {
        // When duplicates are allowed, both the override and the normal filter are ignored.
        if (d_allowDuplicates) {
            // all names allowed if no rules are enforced
            return Filters.acceptAll();
        }

        // must not be registered and must pass the normal filter, unless it passes the override filter
        return Filters.or(
            Filters.and(Filters.reject(d_usedNames.keySet()), filter),
            overrideFilter
        );
    }
    
    
    /**
     * Generates the next name for the current base name.
     * The same name is returned until it is registered or the base name changes.
     * If duplicates are not allowed then the name should be registered for future calls to generate a separate name.
     */
    public String generateName() {
        if (d_currName == null) {
            // Only the name is cached; d_index moves only when that name is registered.
            d_currName = getNextName(d_baseName, d_numFormat, d_index, getFilter()).v1;
        }

        return d_currName;
    }
    
    
    /**
     * Generates a number of unique names at once without registering them.
     */
    public List<String> generateNames(int count) {
        return generateNames(count, Filters.rejectAll(String.class));
    }
    
    
    /**
     * Generates a number of unique names at once without registering them.
     */
    public List<String> generateNames(int count, Predicate<String> overrideFilter) {
        return generateNames(count, overrideFilter, Filters.acceptAll(String.class));
    }
    
    
    /**
     * Generates a number of unique names at once without registering them.
     */
    public List<String> generateNames(int count, Predicate<String> overrideFilter, Predicate<String> filter) {
        List<String> names = new ArrayList<>(count);
        Predicate<String> usableFilter = getFilter(overrideFilter, filter);
        // Works on a local index, so nothing is reserved and a later generateName may return the
        // first of these names.
        int index = d_index;
        for (int i = 0; i < count; i++) {
            Pair<String,Integer> data = getNextName(d_baseName, d_numFormat, index, usableFilter);
            names.add(data.v1);
            // Continues after the last name returned so the batch holds no repeats even though
            // none are registered.
            index = data.v2;
        }

        return names;
    }


    private static Pair<String,Integer> getNextName(
        String prefix, 
        NumberFormat format, 
        int index, 
        Predicate<String> filter
    ) {
        String name;
        for (;;++index) {
            // The filter must accept some candidate or this loop never ends. With prefix "Room",
            // index 3 and width 2 this tries "Room03" and returns index 4 on success.
            name = prefix+format.format(index);

            // done
            if (filter.test(name)) {
                break;
            }
        }

        // v1 = name
        // v2 = updated index
        return new Pair<>(name, ++index);
    }
    
    
    /**
     * Generates a valid name based on the given preferred name.
     */
    public String generateValidName(String givenName) {
        // A reject-all override means no name is forced through.
        return generateValidNames(1, givenName, Filters.rejectAll(String.class)).get(0);
    }


    /**
     * Generates valid names based on the given preferred name.
     */
    public List<String> generateValidNames(int count, String givenName, Predicate<String> overrideFilter) {
        return generateValidNames(count, givenName, overrideFilter, Filters.acceptAll(String.class));
    }


    /**
     * Generates valid names based on the given preferred name.
     */
    public List<String> generateValidNames(int count, String givenName, Predicate<String> overrideFilter, Predicate<String> filter) {
        // no name
        if (givenName.isEmpty()) {
            // An empty given name falls back to the current base and counter.
            return generateNames(count, overrideFilter, filter);
        }
        
        // simplest, take requested as is 
        if (d_allowDuplicates) {
            List<String> names = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Returns the given name count times unchanged.
                names.add(givenName);
            }
            return names;
        }
        
        Predicate<String> complexFilter = getFilter(overrideFilter, filter);
        
        // claim requested if we can
        if (count == 1 && complexFilter.test(givenName)) {
            // Only a single request can take the given name as is, since more than one name needs
            // numbering.
            return Arrays.asList(givenName);
        }
        
        // reassign to new prefix, truncating numbered tail
        for (int i = givenName.length()-1; i >= 0; i--) {
            // Strips trailing digits, so "Room12" becomes "Room". A name made only of digits has
            // no non-digit and is kept whole.
            if (!Character.isDigit(givenName.charAt(i))) {
                givenName = givenName.substring(0,i+1);
                break;
            }
        }

        // if base name is the old one, use current counter
        if (givenName.equals(d_baseName)) {
            // A stripped name equal to the base continues the current count instead of restarting.
            return generateNames(count, overrideFilter, filter);
        }
        
        // generate names from the new prefix with a fresh counter
        NumberFormat format = d_numFormat;

        // Starts a fresh count for the new prefix without changing d_index or the base name; the
        // filter skips taken names.
        int index = 1;
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            Pair<String,Integer> data = getNextName(givenName, format, index, complexFilter);
            index = data.v2;
            names.add(data.v1);
        }

        return names;
    }
}
