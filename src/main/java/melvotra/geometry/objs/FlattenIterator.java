/*
 * Yields the elements of a sequence of iterators one after another, skipping inner iterators that
 * are empty.
 */
package melvotra.geometry.objs;

import java.util.Collections;
import java.util.Iterator;

public class FlattenIterator<ElemT> implements Iterator<ElemT> {
    private final Iterator<? extends Iterator<ElemT>> iterators;
    private Iterator<ElemT> current;
    /**
     * Set once current is known to have an element or the outer iterator is exhausted; next clears
     * it so the following call searches again.
     */
    private boolean ready = false;
    public FlattenIterator(Iterator<? extends Iterator<ElemT>> outer) {
        // Takes the first inner iterator up front, or an empty one when there is none.
        this(outer, outer.hasNext() ? outer.next() : Collections.emptyIterator());
    }
    public FlattenIterator(Iterator<? extends Iterator<ElemT>> iterators, Iterator<ElemT> current) {
        this.iterators = iterators; this.current = current;
    }
    @Override
    public boolean hasNext() {
        prefetchNext(); return current.hasNext();
    }
    @Override
    public ElemT next() {
        prefetchNext();
        ready = false;
        return current.next();
    }

    private void prefetchNext() {
        if(ready) return;
        while (!current.hasNext() && iterators.hasNext()) {
            current = iterators.next();
        }
        ready = true;
    }
}
