package melvotra.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

/**
 * A "flattening iterator" which takes items from one iterator, and converts them
 * to another iterator, and flattens the nested iterators into a single sequence.
 *
 * Empty nested iterators are skipped.
 */
public class FlatMappedIterator<T, R> implements Iterator<R>
    {

    private final Iterator<T> d_base;
    private final Function<? super T, ? extends Iterator<? extends R>> d_mapper;
    /**
     * Null until first use. After that it holds a non-exhausted nested iterator, or the empty
     * iterator once the base is used up.
     */
    private Iterator<? extends R> d_flatIterator;

    public FlatMappedIterator(Iterator<T> base,
                              Function<? super T, ? extends Iterator<? extends R>> mapper)
        {
        this.d_base = base;
        this.d_mapper = mapper;
        this.d_flatIterator = null;
        }

    // Lazily find the first non-empty nested iterator.
    private void initIterator()
        {
        if (d_flatIterator == null)
            {
            // Load the first.
            d_flatIterator = findNextIterator();
            }
        }
        
    @Override
    public boolean hasNext()
        {
        initIterator();
        // Correct because next() never leaves an exhausted nested iterator here while non-empty
        // ones remain.
        return d_flatIterator.hasNext();
        }

    @Override
    public R next()
        {
        initIterator();
        R n = d_flatIterator.next();
        // The next non-empty nested iterator is fetched as soon as the current one runs out, so
        // hasNext needs no look-ahead. As a result, next() may call the mapper.
        if (!d_flatIterator.hasNext())
            d_flatIterator = findNextIterator();
        return n;
        }

    private Iterator<? extends R> findNextIterator()
        {
        Iterator<? extends R> nextIt;
        while (d_base.hasNext()) 
            {
            T t = d_base.next();
            nextIt = d_mapper.apply(t);
            // The mapper must not return null. Nested iterators with no elements are discarded
            // here.
            if (nextIt.hasNext())
                return nextIt;
            } 
        // Marks the end: hasNext is false and next throws NoSuchElementException.
        return Collections.emptyIterator();
        }        
    }
