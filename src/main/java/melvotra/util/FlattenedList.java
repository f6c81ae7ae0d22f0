/*
 * Presents a list of lists as one read-only list by mapping each flat index to a sublist and a
 * position within it. cacheOffsets records where each sublist starts and the total size, and get,
 * size, ListIt's positioning and nextIndex all read those offsets. It and ListIt instead walk the
 * sublists directly and move to the next non-empty one as soon as the current one runs out, so
 * hasNext only consults the current sublist's iterator.
 */
package melvotra.util;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list composed of several lists, viewed as a single list.
 *
 * The sublists need not be of equal length. The start offset of each sublist
 * is computed once, on first use, and cached.
 *
 * @param <ElemT> The type of the element that is combined in this list.
 */
public class FlattenedList<ElemT> extends AbstractList<ElemT>
    {
    public FlattenedList(List<? extends List<ElemT>> subLists)
        {
        this.d_lists = subLists;
        }

    /**
     * Sublist sizes are read only on the first call, so the sublists must keep their sizes once
     * this list is in use. Example: sizes 2, 0 and 3 give offsets 0, 2 and 2 and a count of 5.
     */
    final synchronized void cacheOffsets()
        {
        if (d_offsets != null)
            return;

        d_offsets = new int[d_lists.size()];
        int currentOffset = 0;
        for (int i = 0; i < d_lists.size(); ++i)
            {
            d_offsets[i] = currentOffset;
            currentOffset += d_lists.get(i).size();
            }
        d_count = currentOffset;
        }

    @Override
    public ElemT get(int i)
        {
        cacheOffsets();
        // Binary search the offsets for the sublist containing index i.
        int idx = Arrays.binarySearch(d_offsets, i);
        // With offsets 0, 2 and 2, get(3) gets -4 from the search, so idx becomes 2 and the result
        // is element 1 of the third sublist. get(2) may match either 2, and the loop below moves
        // to the last of them. A negative i or an empty outer list leaves idx at -1.
        if (idx < 0) idx = -idx - 2; // Not an exact match: take the sublist before the insertion point.
        // Skip empty sublists sharing the same offset.
        while (idx + 1 < d_offsets.length && d_offsets[idx + 1] <= i) idx++;
        assert idx >= 0;
        int subIdx = d_offsets[idx];
        // An index at or past size falls into the last sublist, whose own get rejects it.
        return d_lists.get(idx).get(i - subIdx);
        }

    @Override
    public int size()
        {
        cacheOffsets();
        return d_count;
        }

    @Override
    public Iterator<ElemT> iterator()
        {
        return new It(this);
        }

    @Override
    public ListIterator<ElemT> listIterator(int i)
        {
        return new ListIt(this, i);
        }

    @Override
    public int lastIndexOf(Object o)
        {
        // Walks backwards through get, so each step repeats the offset search.
        for (int i = size() - 1; i >= 0; --i)
            {
            ElemT e = get(i);
            if (o == null ? e == null : o.equals(e))
                return i;
            }
        return -1;
        }

    final List<? extends List<ElemT>> d_lists;
    
    int[] d_offsets; // Start index of each sublist.
    private Integer d_count;

    static class It implements Iterator
        {
        It(FlattenedList outer)
            {
            // prefetchNext leaves d_supplierIt on the first non-empty sublist, or on the last
            // sublist if all are empty. It stays null only when there are no sublists, hence the
            // empty fallback.
            d_suppliersIt = outer.d_lists.iterator();
            prefetchNext();
            if (d_supplierIt == null) d_supplierIt = Collections.emptyIterator();
            }

        public boolean hasNext()
            {
            return d_supplierIt.hasNext();
            }

        public Object next()
            {
            Object result = d_supplierIt.next();
            // Moving on as soon as a sublist is used up keeps hasNext a single check on the
            // current iterator.
            if (!d_supplierIt.hasNext())
                prefetchNext();
            return result;
            }

        private void prefetchNext()
            {
            while (d_suppliersIt.hasNext())
                {
                d_supplierIt = ((List) d_suppliersIt.next()).iterator();
                if (d_supplierIt.hasNext())
                    break;
                }
            }

        private final Iterator d_suppliersIt;
        private Iterator d_supplierIt = null;
        };

    class ListIt implements ListIterator
        {
        ListIt(FlattenedList outer, int startIndex)
            {
            this.outer = outer;
            if (startIndex == 0)
                {
                // Same start as It, so d_suppliersIt ends just past the sublist that d_supplierIt
                // walks, which nextIndex relies on.
                d_suppliersIt = outer.d_lists.listIterator();
                prefetchNext();
                if (d_supplierIt == null) d_supplierIt = Collections.emptyListIterator();
                return;
                }
            
            outer.cacheOffsets();
            int i = Arrays.binarySearch(outer.d_offsets, startIndex);
            
            // Example: sizes 2 and 3 give offsets 0 and 2. startIndex 3 searches to -3, so i is 1
            // and the sublist iterator starts at position 1.
            if (i < 0)
                i = -i - 2;
            
            // Skip empty sublists sharing the same offset.
            while (i + 1 < outer.d_offsets.length && outer.d_offsets[i + 1] <= startIndex)
                i++;
            
            assert i >= 0;
            int subIdx = outer.d_offsets[i];
            // Positioned after the current sublist, as in the startIndex == 0 case.
            d_suppliersIt = d_lists.listIterator(i + 1);
            
            d_supplierIt = d_lists.get(i).listIterator(startIndex - subIdx);
            }

        @Override
        public boolean hasNext()
            {
            return d_supplierIt.hasNext();
            }

        @Override
        public Object next()
            {
            Object result = d_supplierIt.next();
            if (!d_supplierIt.hasNext())
                prefetchNext();
            return result;
            }

        private void prefetchNext()
            {
            while (d_suppliersIt.hasNext())
                {
                d_supplierIt = ((List<ElemT>) d_suppliersIt.next()).listIterator();
                if (d_supplierIt.hasNext())
                    break;
                }
            }
        
        private final ListIterator d_suppliersIt;
        private ListIterator d_supplierIt;
        
        @Override
        public int nextIndex()
            {
            // The sublist being walked sits just before d_suppliersIt's position. In the example
            // above this gives offsets[1] + 1 = 3, and once every sublist is used up it equals
            // size().
            int subNextIndex = d_suppliersIt.nextIndex() - 1;
            // No sublist has been reached yet.
            if (subNextIndex == -1) return 0;
            outer.cacheOffsets();
            int nextIndex = outer.d_offsets[subNextIndex] + d_supplierIt.nextIndex();
            return nextIndex;
            }
        
        @Override
        public boolean hasPrevious()
            {
            // Only forward traversal is supported, and previousIndex is derived from nextIndex.
            throw new UnsupportedOperationException();
            }

        @Override
        public Object previous()
            {
            throw new UnsupportedOperationException();
            }

        @Override
        public int previousIndex()
            {
            return nextIndex() - 1;
            }

        @Override
        public void remove()
            {
            throw new UnsupportedOperationException();
            }

        @Override
        public void set(Object e)
            {
            throw new UnsupportedOperationException();
            }

        @Override
        public void add(Object e)
            {
            throw new UnsupportedOperationException();            
            }
        
        final FlattenedList outer;
        }
    }
