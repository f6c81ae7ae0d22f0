package melvotra.util;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Iterates and modifies values through a mapping.
 */
public class MappedIterator<InT,OutT> 
    implements Iterator<OutT> {

    // fields
    private final Iterator<? extends InT> d_iterator;
    private final Function<? super InT,OutT> d_transformer;


    // construction
    /**
     * Creates a one-way map.
     */
    public MappedIterator(
        Iterator<? extends InT> iterator,
        Function<? super InT,OutT> transformer
    ) {
        super();

        d_iterator = iterator;
        d_transformer = transformer;
    }


    // methods
    /**
     * Checks if iterator has next value.
     */
    @Override
    public boolean hasNext() {
        return d_iterator.hasNext();
    }


    /**
     * Gets the next mapped value.
     */
    @Override
    public OutT next() {
        // The transformer runs on each call; nothing is cached, so two passes transform each
        // element twice.
        return d_transformer.apply(d_iterator.next());
    }


    /**
     * Removes a mapped value.
     */
    @Override
    public void remove() {
        // Removes the underlying element, and fails if the wrapped iterator does not support
        // removal.
        d_iterator.remove();
    }
}
