package melvotra.util;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Repeats a list N times such that it's as if it was actually repeated N times.
 * @param <T> The type being processed
 */
public class RepeatedList<T> extends AbstractList<T> {

    final List<T> d_list;
    final int d_repeatCount;

    public RepeatedList(List<T> list, int repeatCount) {
        d_list = list;
        d_repeatCount = repeatCount;
    }

    @Override
    public int size() {
        // Example: 3 elements repeated 4 times give a size of 12. The int product can overflow for
        // very large lists or counts.
        return d_list.size() * d_repeatCount;
    }

    @Override
    public T get(int index) {
        // Example: in a 3-element list, index 7 maps to backing index 1.
        return d_list.get(index % d_list.size());
    }

    @Override
    public Iterator<T> iterator() {
        return new RepeatedListIterator(this);
    }

}
