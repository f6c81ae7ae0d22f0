package melvotra.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * Dynamically maps the contents of a list.
 * Collection is only modifiable through an inverse transform or by removal.
 * The collection is held as a reference.
 */
public class MappedList<InT,OutT> 
    extends AbstractList<OutT> {

    // fields
    private final List<InT> d_collection;
    private final Function<? super InT,OutT> d_transformer;
    private final Function<? super OutT,InT> d_invTransformer;
    private final Class<OutT> d_transformedType;


    // construction
    /**
     * Creates a one-way map.
     */
    public MappedList(
        List<InT> collection,
        Function<? super InT,OutT> transformer
    ) {
        // With no inverse, add and add at an index use the AbstractList behaviour, which throws
        // UnsupportedOperationException.
        this(collection, transformer, null, null);
    }


    /**
     * Fancy map with inverse transform for altering.
     */
    public MappedList(
        List<InT> collection,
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
        // Iteration transforms lazily, and removal through it changes the backing list.
        return new MappedIterator<InT,OutT>(d_collection.iterator(), d_transformer);
    }


    /**
     * Attempt to add value through the inverse transform.
     */
    @Override
    public boolean add(OutT value) {
        // use inverse transform if provided
        if (d_invTransformer != null) {
            // The inverted value is appended to the backing list, so it shows up at the end of
            // this view.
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
                // Null is passed to the backing list as is, not through the inverse transform.
                return d_collection.remove(null);
            }
            
            // cannot act on values we do not know
            if (d_transformedType.isInstance(value)) {
                // The isInstance check guards this unchecked cast, and the backing list removes
                // only its first equal element.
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
                return d_collection.contains(null);
            }

            // cannot act on values we do not know
            if (d_transformedType.isInstance(value)) {
                // Membership is decided by the backing list's equality on the inverted value.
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
        return d_collection.size();
    }
    
    
    /**
     * Removes all values from the collection backing.
     */
    @Override
    public void clear() {
        d_collection.clear();
    }


    /**
     * Gets the value at the given index after transform.
     */
    @Override
    public OutT get(int index) {
        // Transforms on every access, so repeated gets of one index call the transformer each
        // time.
        return d_transformer.apply(d_collection.get(index));
    }


    /**
     * Removes the value at the given index and returns it after transform.
     */
    @Override
    public OutT remove(int index) {
        // The element is removed from the backing list, and the removed value is returned after
        // transforming.
        return d_transformer.apply(d_collection.remove(index));
    }
    
    
    /**
     * Inserts value at the given index after inverse transform,
     * pushing later values one index back.
     * Note: Only works if inner backing type can be transformed from the value.
     */
    @Override
    public void add(int index, OutT value) {
        // use inverse transform if provided
        if (d_invTransformer != null) {
            // Inserts into the backing list, so later elements of both the list and this view
            // shift up one index.
            d_collection.add(index, d_invTransformer.apply(value));
        }
        else {
            // AbstractList.add at an index throws UnsupportedOperationException.
            super.add(index, value);
        }
    }
}
