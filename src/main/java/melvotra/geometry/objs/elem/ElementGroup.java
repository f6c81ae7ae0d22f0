/*
 * Maps a range of primitive indices to element sources: sorted entries each cover a half-open run
 * [primBegin, primEnd), and every primitive outside all runs falls back to defSrc. Lookups
 * binary-search the entries by primBegin and delegate to the covering entry's source with an index
 * made relative to that run. PrimIt walks primitives in order and switches between defSrc and each
 * entry's own iterator as runs start and end. generate splits the primitives into alternating gap
 * and entry runs, using a cached offset table, and lets each run's source produce its elements.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.FlattenedList;
import melvotra.util.theUtil;

public class ElementGroup<ElemT> implements Serializable, IElemSource<ElemT> {
    static final long serialVersionUID = 1L;

    /**
     * Must be sorted by primBegin and must not overlap, because findIx binary-searches them and
     * the iterator moves through them in array order.
     */
    public final Entry<ElemT>[]     entries;
    public final int                numPrims;
    /**
     * Source used for every primitive not covered by any entry.
     */
    public final IElemSource<ElemT> defSrc;

    /**
     * Compares against a bare Integer, so Arrays.binarySearch can search the entry array directly
     * for a primitive index.
     */
    public static class Entry<ElemT> implements Serializable, Comparable<Integer> {
        static final long serialVersionUID = 1L;

        public final int                primBegin;
        /**
         * Exclusive end of the run.
         */
        public final int                primEnd;
        public IElemSource<ElemT> gen;

        public Entry(final IElemSource<ElemT> generator, final int primBegin, final int primEnd) {
            this.primBegin = primBegin;
            this.primEnd = primEnd;
            this.gen = generator;
        }

        public int compareTo(final Integer o) {
            return primBegin - o.intValue();
        }

        /**
         * Returns this entry itself when the generator's transform hands back the same instance,
         * so unchanged entries are shared.
         */
        public Entry<ElemT> transform(final Class<ElemT> type, final UnaryOperator<ElemT> eToE) {
            final IElemSource<ElemT> g2 = gen.transform(type, eToE);
            if (g2 == gen) {
                return this;
            } else {
                return new Entry<ElemT>(g2, primBegin, primEnd);
            }
        }
    }

    public ElementGroup(final Entry<ElemT>[] entries, final int numPrims, final IElemSource<ElemT> defGen) {
        assert (entries.length > 0);

        this.entries = entries;
        this.numPrims = numPrims;
        this.defSrc = defGen;
    }

    /**
     * Transient and soft, so the table is rebuilt after deserialization or after the garbage
     * collector clears it.
     */
    private transient SoftReference<int[]> d_entryOffsets = null;

    protected int[] getEntryOffsets() {
        if (d_entryOffsets != null) {
            final int[] v = d_entryOffsets.get();
            if (v != null) {
                return v;
            }
        }

        final int[] v2 = calcEntryOffsets();
        d_entryOffsets = new SoftReference<>(v2);
        return v2;
    }

    /**
     * Lists the runs of primitives in order: a non-negative value is an entry index,
     * a negative value -i-1 marks the uncovered gap before entry i (or after the last entry).
     */
    private int[] calcEntryOffsets() {
        final List<Integer> l = new ArrayList<>();
        Entry<ElemT> last = null;

        for (int i = 0; i < entries.length; ++i) {
            final Entry<ElemT> cur = entries[i];
            // A gap exists before the first entry when it starts after 0, and between two entries
            // when one starts after the previous one ends. For example, with numPrims 12 and
            // entries [2,5) and [5,8), the result is -1, 0, 1, -3.
            if ((last == null && cur.primBegin > 0) || (last != null && cur.primBegin > last.primEnd)) {
                l.add(Integer.valueOf(-i - 1));
            }
            l.add(i);
            last = cur;
        }

        // Adds the trailing gap only when the last entry ends before numPrims.
        if (entries.length > 0 && numPrims > entries[entries.length - 1].primEnd) {
            l.add(Integer.valueOf(-entries.length - 1));
        }

        return theUtil.toIntArray(l);
    }

    @Override
    public int getNumPrims() {
        return numPrims;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(final IElemSource<ElemT> other) {
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(final IElemSource<ElemT> other) {
        return null;
    }

    @Override
    public boolean isComposite() {
        return true;
    }

    @Override
    public ElementGroup<ElemT> transform(final Class<ElemT> type, final UnaryOperator<ElemT> eToE) {
        // If no entry changed and defSrc's transform returns itself, the identity checks below
        // return this group instead of building a new one.
        final Entry<ElemT>[] gp2 = theUtil.lazyTransform(entries, Entry.class, gp -> gp.transform(type, eToE));
        final IElemSource<ElemT> g2 = defSrc.transform(type, eToE);

        if (gp2 == entries && g2 == defSrc) {
            return this;
        } else {
            return new ElementGroup<ElemT>(gp2, numPrims, g2);
        }
    }

    /** Index of the last entry starting at or before primIx, or -1 if there is none. */
    final int findIx(final int primIx) {
        assert (primIx >= 0);

        // On a miss, binarySearch returns -(insertion point)-1. For starts 0, 5 and 10 with primIx
        // 7, it returns -3, and -(-3)-2 gives 1, the entry starting at 5. An exact hit returns the
        // index as is.
        int ix = Arrays.binarySearch(entries, Integer.valueOf(primIx));
        if (ix < 0) {
            ix = (-ix) - 2;
        }

        return ix;
    }

    /** Entry covering primIx, or null if primIx falls in a gap. */
    private Entry<ElemT> find(final int primIx) {
        final int ix = findIx(primIx);
        if (ix < 0) {
            return null;
        } else {
            Entry<ElemT> e = entries[ix];
            // The entry starts at or before primIx but may already have ended, leaving primIx in a
            // gap.
            if (primIx >= e.primEnd) {
                return null;
            } else {
                return e;
            }
        }
    }

    @Override
    public IElemSource<ElemT> getPrimSource(final int primIx) {
        final int ix = findIx(primIx);
        if (ix < 0) {
            return defSrc;
        } else {
            Entry<ElemT> e = entries[ix];
            if (primIx >= e.primEnd) {
                return defSrc;
            } else {
                // The nested source sees indices counted from the start of its own run.
                return e.gen.getPrimSource(primIx - e.primBegin);
            }
        }
    }

    /**
     * Keeps ix, the next primitive to return; eix, the last entry starting at or before ix (-1
     * before the first); and entryit, the iterator of the current entry while ix is inside it.
     */
    class PrimIt implements Iterator<IElemSource<ElemT>> {
        private int              ix;
        private int              eix;
        private Iterator<IElemSource<ElemT>> entryit;

        PrimIt(final int primIx) {
            this.ix = primIx;
            this.eix = findIx(primIx);
            // Opens an entry iterator only when the start index lies inside an entry; in a gap,
            // next() returns defSrc until a run is reached.
            if (eix >= 0 && primIx < entries[eix].primEnd) {
                this.entryit = entries[eix].gen.getPrimIterator(primIx - entries[eix].primBegin);
            } else {
                this.entryit = null;
            }
        }

        @Override
        public boolean hasNext() {
            return ix < numPrims;
        }

        @Override
        public IElemSource<ElemT> next() {
            if (eix < 0) {
                final IElemSource<ElemT> g = defSrc;
                ++ix;
                // Moves onto entry 0 once ix reaches its start, beginning that entry's iterator at
                // its first primitive.
                if (entries.length > 0 && ix >= entries[0].primBegin) {
                    eix = 0;
                    entryit = entries[0].gen.getPrimIterator(0);
                }
                return g;
            } else {
                Entry<ElemT> e = entries[eix];
                // ix is in the gap after the current entry.
                if (ix >= e.primEnd) {
                    final IElemSource<ElemT> g = defSrc;
                    ++ix;
                    // Called after the increment, so an entry starting at the new ix is picked up
                    // before the next call.
                    tryEnterNextRange();
                    return g;
                } else {
                    final IElemSource<ElemT> g = entryit.next();
                    ++ix;
                    if (ix >= e.primEnd) {
                        // When no next entry starts at ix, the finished iterator is dropped and
                        // later calls take the gap branch until an entry begins.
                        if (!tryEnterNextRange()) {
                            entryit = null;
                        }
                    }
                    return g;
                }
            }
        }

        private boolean tryEnterNextRange() {
            // Advances at most one entry per call.
            if (eix < entries.length - 1 && ix >= entries[eix + 1].primBegin) {
                ++eix;
                entryit = entries[eix].gen.getPrimIterator(0);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public Iterator<IElemSource<ElemT>> getPrimIterator(final int primIx) {
        return new PrimIt(primIx);
    }

    @Override
    public ElemT getPrimVertElement(final int primIx, final int elemIx) {
        final int ix = findIx(primIx);

        if (ix < 0) {
            // Every gap primitive reads defSrc at primitive 0, whatever primIx is.
            return defSrc.getPrimVertElement(0, elemIx);
        } else {
            Entry<ElemT> e = entries[ix];
            if (primIx >= e.primEnd) {
                return defSrc.getPrimVertElement(0, elemIx);
            } else {
                return e.gen.getPrimVertElement(primIx - e.primBegin, elemIx);
            }
        }
    }

    @Override
    public IElemSource<ElemT> subset(final int begin, final int num) {
        if (begin == 0 && num == numPrims) {
            return this;
        }

        // end is inclusive. With an entry [2,5), begin 3 and num 2 give end 4, which stays inside
        // the entry, so the call delegates subset(1, 2) to it.
        final int end = begin + num - 1;
        final int ix = findIx(begin);

        // Case one: begin lies inside entry ix, and the whole range fits there.
        if (ix >= 0 && begin < entries[ix].primEnd) {
            if (end < entries[ix].primEnd) {
                return entries[ix].gen.subset(begin - entries[ix].primBegin, num);
            }
        } else if (ix < entries.length - 1) {
            // Case two: begin lies in a gap that is followed by entry ix+1 (ix+1 is 0 when begin
            // precedes every entry), and the range ends before that entry starts.
            if (end < entries[ix + 1].primBegin) {
                return defSrc;
            }
        } else {
            // Case three: begin lies in the gap after the last entry, so the range is all defSrc.
            return defSrc;
        }
        // A range that crosses a run boundary is wrapped as a view over this group.
        return new ElementSubList<>(this, begin, num);
    }

    @Override
    public boolean isPropsSourceRequired() {
        if (defSrc.isPropsSourceRequired()) {
            return true;
        }
        // True if defSrc or any entry's generator needs a props source.
        return Stream.of(entries).anyMatch(e -> e.gen.isPropsSourceRequired());
    }

    @Override
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, final IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
        // Each element of EList is one run's generated list, and FlattenedList wraps them in run
        // order.
        return new FlattenedList<ElemT>(new EList(type, prims, primOrients, props));
    }

    class EList extends AbstractList<List<ElemT>> {
        private final Class                type;
        private final List<? extends IPolygon> prims;
        private final IElemSource<Elements.Orient> primOrients;
        private final IPropsSrc            props;

        public EList(Class type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
            this.type = type;
            this.prims = prims;
            this.primOrients = primOrients;
            this.props = props;
        }

        @Override
        public int size() {
            return getEntryOffsets().length;
        }

        /**
         * Each run gets only its own slice of prims, orientations and props, so the run's source
         * indexes from 0.
         */
        @Override
        public List<ElemT> get(int index) {
            int entryNum = getEntryOffsets()[index];
            if (entryNum >= 0) {
                Entry<ElemT> entry = entries[entryNum];
                int primCount = entry.primEnd - entry.primBegin;
                return entries[entryNum].gen.generate(type,
                    prims.subList(entry.primBegin, entry.primEnd),
                    primOrients.subset(entry.primBegin, primCount),
                    props.subset(entry.primBegin, primCount));
            } else {
                // A gap code -i-1 sits before entry i, so prevNum is i-1. For code -3 with two
                // entries, prevNum is 1 and nextNum is 2.
                int prevNum = -entryNum - 2;
                int nextNum = prevNum + 1;
                // A leading gap starts at 0, and a trailing gap (nextNum past the last entry) ends
                // at numPrims.
                int primBegin = prevNum < 0 ? 0 : entries[prevNum].primEnd;
                int primEnd = nextNum >= entries.length ? numPrims : entries[nextNum].primBegin;
                int primCount = primEnd - primBegin;
                return defSrc.generate(type,
                    prims.subList(primBegin, primEnd),
                    primOrients.subset(primBegin, primCount),
                    props.subset(primBegin, primCount));
            }
        }
    }
}
