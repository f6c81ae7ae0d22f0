/*
 * Accumulates element sources into a deque of contiguous blocks. Each block covers prims from
 * primBegin up to, but not including, primEnd, and starts where the previous block ended. add
 * breaks groups and composite sources down into pieces and merges each piece into the last block
 * when it is an equal unbounded source or when concatenation succeeds; otherwise the piece starts
 * a new block. finish packs runs of adjacent one-prim blocks into flattened sources. It then
 * returns the empty source, a lone source, or an ElementGroup that leaves out blocks holding the
 * empty source.
 */
package melvotra.geometry.objs.elem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import melvotra.util.theUtil;

/**
 * builds the element buffer for the geometry hierarchy as it is pushed into the
 * mesh
 *
 */
public class ElementBuilder<ElemT>
{
    /**
     * Returned by finish when nothing was added, matched by reference to drop blocks from the
     * group, and passed to the group as its default.
     */
    private final IElemSource<ElemT>               d_emptySrc;
    private final Deque<BEntry<ElemT>> d_entries;
    
    public ElementBuilder(IElemSource<ElemT> newEmptySrc)
    {
        d_emptySrc = newEmptySrc;
        d_entries = new ArrayDeque<>();
    }

    private static <ElemT> void addEntry(Deque<BEntry<ElemT>> entries, List<IElemSource<ElemT>> stuff)
    {
        if (stuff.isEmpty()) return;
        // Starting at the previous block's end keeps ranges contiguous from prim 0.
        int primBegin = entries.isEmpty() ? 0 : entries.getLast().primEnd;
        // A lone pending source is used as is. Several are joined into one flattened source, one
        // prim per source, so a previous end of 5 and three sources give a block covering 5 to 8.
        IElemSource<ElemT> combined = stuff.size() == 1 ? stuff.get(0) : new ElementFlattened<>(theUtil.toArray(stuff, IElemSource.class));
        entries.addLast(new BEntry<>(combined, primBegin, primBegin + stuff.size()));
    }
    
    public IElemSource<ElemT> finish()
    {
        if (d_entries.isEmpty()) return d_emptySrc;
        
        Deque<BEntry<ElemT>> finalizedEntries = new ArrayDeque<>();
        List<IElemSource<ElemT>> stuffToBlend = new ArrayList<>();
        d_entries.forEach(e -> {
            // Only blocks of exactly one prim are collected. A longer block first flushes the
            // pending run, so prim order is preserved.
            if (e.primEnd - e.primBegin == 1)
            {
                stuffToBlend.add(e.gen);
            }
            else
            {
                if (!stuffToBlend.isEmpty())
                {
                    addEntry(finalizedEntries, stuffToBlend);
                    stuffToBlend.clear();
                }
                finalizedEntries.add(e);
            }
        });
        // Flushes the trailing run; addEntry returns at once if the run is empty.
        addEntry(finalizedEntries, stuffToBlend);
        // A single block is returned directly, without a group around it.
        if (finalizedEntries.size() == 1) return finalizedEntries.getFirst().gen;

        int totalPrims = finalizedEntries.isEmpty() ? 0 : finalizedEntries.getLast().primEnd;
        List<ElementGroup.Entry<ElemT>> entryList = new ArrayList<>(finalizedEntries.size());
        finalizedEntries.forEach(v -> {
            // Blocks holding the empty source are omitted, but totalPrims still counts their
            // prims, leaving the gaps to the group's default source.
            if (v.gen != d_emptySrc) entryList.add(v.toEntry());
        });

        return new ElementGroup<ElemT>(theUtil.toArray(entryList, ElementGroup.Entry.class), totalPrims, d_emptySrc);
    }
    
    /** consumes prims as they are added */
    public void add(Iterator<? extends IElemSource<ElemT>> src, int numPrims)
    {
        // Each item from the iterator counts as one prim, and exactly numPrims items are taken.
        for(int i = 0; i < numPrims; i++)
        {
            assert(src.hasNext());
            add(src.next(), 1);
        }
    }
    
    /** consumes prims as they are added */
    public void add(List<? extends IElemSource<ElemT>> src)
    {
        for(int i = 0, limit = src.size(); i < limit; i++) add(src.get(i), 1);
    }
    
    /** updates created prims as they are added */
    public void add(IElemSource<ElemT> src, int numPrims)
    {
        // Zero or negative counts add nothing.
        if(numPrims <= 0) return;
        assert(src.isUnbounded() || src.getNumPrims() >= numPrims);
        if (src instanceof ElementGroup)
        {
            int prims = numPrims;
            ElementGroup<ElemT> srcGroup = (ElementGroup<ElemT>) src;
            for (int i = 0; i < srcGroup.entries.length && prims > 0; i++)
            {
                ElementGroup.Entry<ElemT> ent = srcGroup.entries[i];
                
                // The gap is the distance from the prims consumed so far to this entry's start,
                // clipped to what remains. With numPrims 10 and a first entry covering 2 to 5: gap
                // 2, then 3 content prims, leaving 5.
                int entGap = Math.min(ent.primBegin - (numPrims - prims), prims);
                // add empty space
                if (entGap > 0)
                {
                    add(srcGroup.defSrc, entGap);
                    prims -= entGap;
                    if (prims == 0) break;
                }

                // add content
                int combinePrims = Math.min(ent.primEnd - ent.primBegin, prims);
                // Recursion lets the entry's own source be merged or expanded by the same rules.
                add(ent.gen, combinePrims);
                prims -= combinePrims;
            }

            // pad any extra
            if (prims > 0) add(srcGroup.defSrc, prims);
        }
        else if (src.isComposite())
        {
            // Composite sources are expanded one prim at a time, so each piece gets its own chance
            // to merge.
            Iterator<IElemSource<ElemT>> si = src.getPrimIterator();
            for (int i = 0; i < numPrims; i++)
            {
                add(si.next(), 1);
            }
        }
        else
        {
            if (!d_entries.isEmpty())
            {
                BEntry<ElemT> tail = d_entries.getLast();

                // Equal unbounded sources only extend the tail's range; no new source object is
                // created.
                if (src.isUnbounded() && tail.gen.isUnbounded() && tail.gen.equals(src))
                {
                    // check if unbounded auto-group
                    tail.primEnd += numPrims;
                    return;
                }
                else
                {
                    // check if the piece should grow the last block
                    IElemSource<ElemT> testPost = tail.gen.postConcatenate(src);
                    // A null result means the tail cannot absorb src, so the reverse direction is
                    // tried next.
                    if (testPost != null)
                    {
                        tail.gen = testPost;
                        tail.primEnd += numPrims;
                        return;
                    }
                    else
                    {
                        // check if grow from the beginning
                        IElemSource<ElemT> testPre = src.preConcatenate(tail.gen);
                        if (testPre != null)
                        {
                            tail.gen = testPre;
                            tail.primEnd += numPrims;
                            return;
                        }
                    }
                }
                // fall through to add as a new block
            }

            int primBegin = d_entries.isEmpty() ? 0 : d_entries.getLast().primEnd;

            d_entries.add(new BEntry<ElemT>(src, primBegin, primBegin + numPrims));

        }
    }

    public int getNumPrims()
    {
        // Blocks are contiguous from 0, so the last end is the total prim count.
        return d_entries.isEmpty() ? 0 : d_entries.getLast().primEnd;
    }

    static class BEntry<ElemT>
    {
        public final int primBegin;
        /**
         * primEnd and gen are mutable because merging grows the tail block in place.
         */
        public int primEnd;
        public IElemSource<ElemT> gen;
        public BEntry(IElemSource<ElemT> gen, int primBegin, int primEnd)
        {
            this.primBegin = primBegin;
            this.primEnd = primEnd;
            this.gen = gen;
        }
        
        public ElementGroup.Entry<ElemT> toEntry()
        {
            return new ElementGroup.Entry<ElemT>(gen, primBegin, primEnd);
        }
    }
}
