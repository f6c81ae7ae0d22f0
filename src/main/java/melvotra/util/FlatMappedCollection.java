package melvotra.util;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

/**
 * A collection view that maps each element of a base collection to an
 * iterator and flattens the results.
 */
public class FlatMappedCollection<T, R> extends AbstractCollection<R>
    {
    private final Collection<T> d_base;
    private final Function<? super T, ? extends Iterator<? extends R>> d_mapper;

    // Cached size, or -1 if not yet computed.
    private int d_size = -1;

    public FlatMappedCollection(Collection<T> base, Function<? super T, ? extends Iterator<? extends R>> mapper)
        {
        this.d_base = base;
        this.d_mapper = mapper;
        }

    @Override
    public Iterator<R> iterator()
        {
        // Each iterator applies the mapper to the base elements again.
        return new FlatMappedIterator(d_base.iterator(), d_mapper);
        }

    /**
     * Counted once by a full walk and then cached, so later changes to the base are not reflected.
     * synchronized keeps two first calls from counting into the same field.
     */
    @Override
    public synchronized int size()
        {
        if (d_size == -1)
            {
            d_size = 0;
            Iterator eachElem = iterator();
            while (eachElem.hasNext()) 
                {
                d_size++;
                eachElem.next();
                } 
            }
        
        return d_size;
        }
    }
