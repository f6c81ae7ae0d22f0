/*
 * Iterates a ReversedList by starting a ListIterator past the backing list's end and stepping
 * backwards. remove deletes the last returned element from the backing list.
 */
package melvotra.util;

import java.util.Iterator;
import java.util.ListIterator;

class ReversedListIterator<T> implements Iterator<T> {

    final ReversedList<T> reversedList;

    private final ListIterator<T> d_it;

    ReversedListIterator(ReversedList<T> parent) {
        reversedList = parent;

        d_it = reversedList.d_list.listIterator(reversedList.d_list.size());
    }

    @Override
    public boolean hasNext() {
        //walks the backing list from its end
        return d_it.hasPrevious();
    }

    @Override
    public void remove() {
        d_it.remove();
    }

    @Override
    public T next() {
        return d_it.previous();
    }
}
