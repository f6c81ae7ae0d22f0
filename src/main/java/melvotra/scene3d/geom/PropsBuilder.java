package melvotra.scene3d.geom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/** Implements {@link IPropsSrc} for arbitrary list of {@link IPrimProps} objects. This class
 * accumulates props using a sequence of calls to {@link #add(IPropsSrc, int)} and is then
 * converted to a compact scheme with {@link #finalizeProps()}.
 * <p>
 * In addition to the properties themselves, this class tracks sequences of repeating
 * properties and stores them compactly as ranges in its backing array. */
public class PropsBuilder implements IPropsSrc {
    static final long serialVersionUID = 1;


    /* STATE */

    /** Primitive properties list. This list may contain 2 types of entries:
     * <ul>
     * <li>{@link IPrimProps}:  individual entries equal entries in the global (flat)
     *  indexing scheme.
     * <li>{@link RangeEntry}:  range entries declaring a range for which
     *  the same entry is returned.
     * </ul>
     * Because the global index may diverge from the local index when ranges are present,
     * lookups by global index go through {@link #d_ranges}. */
    final ArrayList<Object> d_props = new ArrayList<>();


    /** Contiguous property ranges, in the same order as they appear in {@link #d_props}.
     * This list is used to perform binary search to locate the range entry preceding a
     * global index, which determines whether the global index lies in a contiguous range
     * (between {@link RangeEntry#gmin} and {@link RangeEntry#gmax}) or maps to an
     * individual entry after it.
     * <p>
     * Range entries are created by {@link #add(IPrimProps, int)} when it needs to append
     * duplicate props to {@link #d_props}. */
    private final ArrayList<RangeEntry> d_ranges = new ArrayList<>();



    /* IPropsSrc */
    /** Returns this instance if the whole list is requested, a {@link UniformProps} if the
     * requested range holds a single value, and a {@link PropsSubList} otherwise. */
    @Override
    public IPropsSrc subset( int index, int count ) {
        if ( index == 0 && count == size() )
            return this;
        // optimize for single props entry
        if ( count == 1 )
            return new UniformProps( get( index ) );
        // optimize for duplicate entries
        int lastIx = index + count - 1;
        // The range covers the whole request only if it also ends at or after lastIx.
        // getPreviousRangeEntry already guarantees it starts at or before index.
        RangeEntry entry = getPreviousRangeEntry( index );
        if ( entry != null && index <= entry.gmax && lastIx <= entry.gmax )
            return new UniformProps( entry.props );
        return new PropsSubList( this, index, count );
    }


    /** Adds 'count' number of 'props' to this builders internal list. */
    public void add( IPropsSrc props, int count ) {
        // special cases
        if ( props instanceof UniformProps ) {
            // Every entry of a uniform source equals entry 0, so it is added as a single run.
            add( props.get( 0 ), count );
        }
        else if ( props instanceof PropsBuilder ) {
            PropsBuilder other = (PropsBuilder) props;
            int remain = count;
            // Walks the other builder's backing entries in global order, taking at most count
            // props. A range is clipped to what remains (a 5-wide range with 3 remaining draws 3),
            // so runs stay compact.
            for ( Object entry: other.d_props ) {
                if ( remain == 0 )
                    break;
                if ( entry instanceof IPrimProps ) {
                    add( (IPrimProps) entry );
                    --remain;
                }
                else {
                    RangeEntry ent = (RangeEntry) entry;
                    int draw = Math.min( remain, ent.gmax - ent.gmin + 1 );
                    add( ent.props, draw );
                    remain -= draw;
                }
            }
        }
        // greedy (worst case)
        else {
            // Other sources are read one entry at a time. add(IPrimProps) still merges equal
            // neighbours into ranges.
            for ( int ix = 0 ; ix < count ; ++ix )
                add( props.get( ix ) );
        }
    }


    /** Appends a single copy of the given props to this builders internal list. This method
     * behaves identical to {@link #add(IPrimProps, int)} with a 'count' of one. */
    public void add( IPrimProps props ) {
        add( props, 1 );
    }


    /** Appends one or more copies of the given props to this builders internal list. This
     * operation automatically uses the range (duplicate) tracking scheme if it needs to add
     * more than 1 duplicate entry. */
    public void add( IPrimProps props, int count ) {
        // nothing to add
        if ( count <= 0 )
            return;

        // easy update of end range
        if ( !d_props.isEmpty() ) {
            // Merging relies on IPrimProps.equals and checks only the last entry. Equal props
            // separated by a different entry stay separate.
            Object lastEntry = d_props.get( d_props.size() - 1 );
            if ( lastEntry instanceof RangeEntry ) {
                if ( ((RangeEntry)lastEntry).props.equals( props ) ) {
                    ((RangeEntry)lastEntry).gmax += count;
                    return;
                }
            }
            else {
                if ( lastEntry.equals( props ) ) {
                    // convert the last entry into a range
                    int myGlobScale = size();
                    // The range starts at the existing last global index and absorbs it. For
                    // example, one entry A followed by add(A, 2) gives size() 1, range 0..2 at
                    // local index 0, three copies in all.
                    RangeEntry newEntry = new RangeEntry( props, myGlobScale - 1, myGlobScale + count - 1, d_props.size() - 1 );
                    d_props.set( newEntry.lix, newEntry );
                    d_ranges.add( newEntry );
                    return;
                }
            }
        }
        // simple add case
        if ( count == 1 ) {
            d_props.add( props );
        }
        else {
            int myLoccaleMin = d_props.size();
            int myGlobScale = size();
            // The new range covers the next count global indices from size(). Size 6 with count 4
            // gives 6..9.
            RangeEntry newEntry = new RangeEntry( props, myGlobScale, myGlobScale + count - 1, myLoccaleMin );
            d_ranges.add( newEntry );
            d_props.add( newEntry );
        }
    }


    /** Uses the backing list of range entries to reconstruct the full flat list. */
    @Override
    public IPrimProps[] flatten( int size ) {
        // Slots past the builder's content stay null. Content past size is dropped.
        IPrimProps[] proplist = new IPrimProps[size];
        int scale = 0;
        for ( Object ent: d_props ) {
            if ( scale >= size )
                break;
            if ( ent instanceof IPrimProps )
                proplist[scale++] = (IPrimProps) ent;
            else {
                RangeEntry range = (RangeEntry) ent;
                int gmax = Math.min( range.gmax, size - 1 );
                while ( scale <= gmax )
                    proplist[scale++] = range.props;
            }
        }
        return proplist;
    }


    /** Returns the number of props in this list in the global index scheme, which
     * may differ from the number of entries in the backing list.
     *
     * @return The total number of props controlled by this list. */
    public int size() {
        // Entries after the last range count once each. For [A, range B 1..4 at local 1, C]: 4 +
        // (3 - 1) = 6.
        if ( d_ranges.isEmpty() )
            return d_props.size();
        RangeEntry lastRangeEntry = d_ranges.get( d_ranges.size() - 1 );
        int trailingEntries = d_props.size() - lastRangeEntry.lix;
        return lastRangeEntry.gmax + trailingEntries;
    }


    /** Translates a global index scheme into a local index scheme. */
    protected int getLocalIx( int gix ) {
        // Global indices before the first range map one to one. Inside a range they map to its
        // local slot. After it they shift by the collapsed width, so range 1..4 at local 1 maps
        // global 5 to local 2.
        int gentix = getPreviousRangeEntryIx( gix );
        if ( gentix == -1 )
            return gix;
        RangeEntry entry = d_ranges.get( gentix );
        if ( gix <= entry.gmax )
            return entry.lix;
        return gix - entry.gmax + entry.lix;
    }


    @Override
    public IPrimProps get( int ix ) {
        // Indices past the end are clamped to the last backing entry.
        ix = Math.min( getLocalIx( ix ), d_props.size() - 1 );
        Object entry = d_props.get( ix );
        if ( entry instanceof RangeEntry )
            return ((RangeEntry)entry).props;
        else
            return (IPrimProps) entry;
    }


    @Override
    public int getUniformCount( int ix, int limit ) {
        return Math.min( getUniformCount( ix ), limit );
    }


    /** Return the number of uniform (same) entries starting from the given index. */
    public int getUniformCount( int ix ) {
        RangeEntry range = getPreviousRangeEntry( ix );
        // Outside any range, or on a range's last index, the run is 1 long, because equal
        // neighbours added through add are merged into ranges. Range 1..4 with ix 2 gives 3.
        if ( range == null || ix >= range.gmax )
            return 1;
        return range.gmax - ix + 1;
    }


    /** Returns the last range entry starting at or before 'ix', or <em>null</em> if no
     * range entry precedes 'ix'. */
    private RangeEntry getPreviousRangeEntry( int ix ) {
        int entix = getPreviousRangeEntryIx( ix );
        return entix < 0 ? null : d_ranges.get( entix );
    }


    private int getPreviousRangeEntryIx( int ix ) {
        if ( d_ranges.isEmpty() )
            return -1;
        // d_ranges is ordered by gmin because ranges are only appended. The result is the last
        // range with gmin at or before ix, or -1.
        int entix = Collections.binarySearch( d_ranges, ix );
        if ( entix < 0 ) {
            entix = -entix - 1;
            if ( entix == 0 )
                return -1;
            --entix;
        }
        return entix;
    }


    /* METHODS */

    /** Returns a compact props source for the accumulated entries: a {@link UniformProps} for a
     * single entry, a {@link FlattenedProps} if no ranges were recorded, or otherwise this
     * instance with its backing lists trimmed. */
    public IPropsSrc finalizeProps() {
        // handle special case
        if ( d_props.size() == 1 ) {
            Object ent = d_props.get( 0 );
            return new UniformProps( ent instanceof RangeEntry ? ((RangeEntry)ent).props : (IPrimProps)ent );
        }
        // handle simple case
        if ( d_ranges.isEmpty() ) {
            // Without ranges, the backing list holds only IPrimProps. An empty builder also lands
            // here and yields an empty FlattenedProps.
            IPrimProps[] proplist = new IPrimProps[d_props.size()];
            for ( int ix = 0; ix < proplist.length; ix++ )
                proplist[ix] = (IPrimProps) d_props.get( ix );
            return new FlattenedProps( proplist );
        }
        // trim backing lists to conserve memory
        d_props.trimToSize();
        d_ranges.trimToSize();
        return this;
    }


    /** Returns an iterator that iterates all global entries for this list, including
     * those represented by range entries. */
    @Override
    public Iterator<IPrimProps> iterator() {
        // The size is captured when the iterator is created, so entries added later are not
        // visited.
        final int mysize = size();
        return new Iterator<IPrimProps>() {
            private int d_ix = 0;
            private int d_entryIx = 0;
            public boolean hasNext() {
                return d_ix < mysize;
            }
            public IPrimProps next() {
                ++d_ix;
                Object entry = d_props.get( d_entryIx );
                if ( entry instanceof RangeEntry ) {
                    RangeEntry range = (RangeEntry) entry;
                    // d_ix already counts this return, so the range is left once its gmax has been
                    // returned. Range 1..4 is left when d_ix reaches 5.
                    if ( d_ix > range.gmax )
                        d_entryIx++;
                    return range.props;
                }
                else {
                    d_entryIx++;
                    return (IPrimProps) entry;
                }
            }
        };
    }


    /** Internal class used to represent contiguous ranges of identical props. */
    static class RangeEntry implements Serializable, Comparable<Integer> {
        static final long serialVersionUID = 1;

        /** Repeated props value. */
        public final IPrimProps props;
        /** Starting global index (inclusive). */
        public final int gmin;
        /** Ending global index (inclusive). */
        public int gmax;
        /** Local index mapped to by the repeated entry. */
        public final int lix;
        /** Instantiates an instance with the given parameters. */
        public RangeEntry( IPrimProps props, int gmin, int gmax, int lix ) {
            this.props = props;
            this.gmin = gmin;
            this.gmax = gmax;
            this.lix = lix;
        }
        /** Compares the starting global index of this range to 'ix'. */
        @Override
        public int compareTo( Integer ix ) {
            // Collections.binarySearch compares ranges against an Integer key through this method
            // in getPreviousRangeEntryIx.
            return gmin - ix;
        }
    }

}
