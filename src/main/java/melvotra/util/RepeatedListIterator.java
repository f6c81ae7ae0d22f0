/*
 * Walks the backing list once per repeat and restarts its iterator after each pass. A two-element
 * list repeated twice yields a, b, a, b.
 */
package melvotra.util;

import java.util.Iterator;

class RepeatedListIterator<T> implements Iterator<T> {

    final RepeatedList<T> repeatedList;

    private Iterator<T> d_listit;
    private int d_listIx;

    RepeatedListIterator(RepeatedList<T> parent) {
        repeatedList = parent;

        d_listit = parent.d_list.iterator();
        d_listIx = 0;
    }

    @Override
    public boolean hasNext() {
        return d_listIx < repeatedList.d_repeatCount && d_listit.hasNext();
    }

    @Override
    public T next() {
        var val = d_listit.next();
        // d_listIx counts finished passes. A new iterator starts only while passes remain, so
        // hasNext turns false after the last one.
        if(!d_listit.hasNext()) {
            d_listIx++;
            if(d_listIx < repeatedList.d_repeatCount)
                d_listit = repeatedList.d_list.iterator();
        }
        return val;
    }
}
