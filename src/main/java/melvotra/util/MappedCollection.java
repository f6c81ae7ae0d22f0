package melvotra.util;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.function.Function;

/**
 * Dynamically maps the contents of a collection.
 * Collection is only modifiable through an inverse transform.
 * The collection is held as a reference.
 */
public class MappedCollection<InT,OutT> 
    extends AbstractSet<OutT>
    implements Set<OutT> {

    // fields
    private final Collection<InT> d_collection;
    private final Function<? super InT,OutT> d_transformer;
    private final Function<? super OutT,InT> d_invTransformer;
    private final Class<OutT> d_transformedType;


    // construction
    /**
     * Creates a one-way map.
     */
    public MappedCollection(
        Collection<InT> collection,
        Function<? super InT,OutT> transformer
    ) {
        // With no inverse, add uses the AbstractCollection behaviour, which throws
        // UnsupportedOperationException, and remove and contains iterate and compare transformed
        // values.
        this(collection, transformer, null, null);
    }


    /**
     * Fancy map with inverse transform for altering.
     */
    public MappedCollection(
        Collection<InT> collection,
        Function<? super InT,OutT> transformer,
        Function<? super OutT,InT> invTransformer,
        Class<OutT> transformedType
    ) {
        super();

        d_collection = collection;
        d_transformer = transformer;
        d_invTransformer = invTransformer;
        d_transformedType = transformedType;

        // an inverse transform requires the transformed type
        assert(d_invTransformer == null || d_transformedType != null);
    }


    // methods
    /**
     * Gets an iterator to the collection.
     */
    @Override
    public Iterator<OutT> iterator() {
        // Values are transformed on every iteration, not cached, and iterator removal goes
        // straight to the backing collection.
        return new MappedIterator<InT,OutT>(d_collection.iterator(), d_transformer);
    }


    /**
     * Attempt to add value through the inverse transform.
     */
    @Override
    public boolean add(OutT value) {
        // use inverse transform if provided
        if (d_invTransformer != null) {
            // The result is whatever the backing collection reports, so a backing set that already
            // holds the inverted value returns false.
            return d_collection.add(d_invTransformer.apply(value));
        }

        // unknown backing type, we cannot add
        return super.add(value);
    }


    /**
     * Attempt to remove value through the inverse transform.
     * Only works if inner backing type can be transformed from the value.
     */
    @Override
    public boolean remove(Object value) {
        // use inverse transform if provided
        if (d_invTransformer != null) {
            // tricky: we accept that the inner backing can handle null
            if (value == null) {
                // Null is passed to the backing collection as is, not through the inverse
                // transform.
                return d_collection.remove(null);
            }
            
            // cannot act on values we do not know
            if (d_transformedType.isInstance(value)) {
                // The isInstance check guards this unchecked cast; values of other types return
                // false without calling the inverse.
                return d_collection.remove(d_invTransformer.apply((OutT)value));
            }

            // cannot remove
            return false;
        }

        // unknown backing type, we cannot remove
        return super.remove(value);
    }


    /**
     * Attempt to test existence through the inverse transform.
     * Only works if inner backing type can be transformed from the value.
     */
    @Override
    public boolean contains(Object value) {
        // use inverse transform if provided
        if (d_invTransformer != null) {
            // tricky: we accept that the inner backing can handle null
            if (value == null) {
                // As in remove, null is tested on the backing collection directly.
                return d_collection.contains(null);
            }

            // cannot act on values we do not know
            if (d_transformedType.isInstance(value)) {
                // Membership is decided by the backing collection's equality on the inverted
                // value.
                return d_collection.contains(d_invTransformer.apply((OutT)value));
            }

            // cannot contain
            return false;
        }

        // unknown backing type, we cannot look into it
        return super.contains(value);
    }


    /**
     * Determines if the collection backing is empty or not.
     */
    @Override
    public boolean isEmpty() {
        return d_collection.isEmpty();
    }


    /**
     * Gets the size of the collection backing.
     */
    @Override
    public int size() {
        // Reports the backing size directly without iterating or transforming.
        return d_collection.size();
    }
    
    
    /**
     * Removes all values from the collection backing.
     */
    @Override
    public void clear() {
        d_collection.clear();
    }
}
