/*
 * Presents a live reversed view of a backing list. Reads, writes and removals map a view index to
 * size - 1 - index, so with four elements view index 0 is backing index 3.
 */
package melvotra.util;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ReversedList<T> extends AbstractList<T> {

    final List<T> d_list;

    @Override
    public int size() {
        return d_list.size();
    }

    @Override
    public T get(int index) {
        return d_list.get(cix(index));
    }

    @Override
    public T set(int index, T element) {
        return d_list.set(cix(index), element);
    }

    @Override
    public int indexOf(Object o) {
        //the first match in reversed order is the last match in the backing list
        int baseIndex = d_list.lastIndexOf(o);
        if(baseIndex == -1) return -1;
        return cix(baseIndex);
    }

    @Override
    public void add(int index, T element) {
        //insertion positions map to size - index, not to an element index
        d_list.add(d_list.size() - index, element);
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        // AbstractList inserts each element with add(index++). Inserting a, b at 0 over backing x,
        // y gives backing x, y, b, a and view a, b, y, x.
        return super.addAll(index, c);
    }

    private int cix(int index) {
        return d_list.size() - 1 - index;
    }

    @Override
    public T remove(int index) {
        return d_list.remove(cix(index));
    }

    public ReversedList(List<T> list) {
        d_list = list;
    }

    public List<T> getReversedList() {
        return d_list;
    }

    @Override
    public Iterator<T> iterator() {
        return new ReversedListIterator<>(this);
    }

}
