package melvotra.scene3d.geom;

import java.util.Iterator;

/** Projects properties from another list and takes up to some number (implying begin and count) of
 * those properties as basis for subsequent calls to {@link #get(int)}. */
public class PropsSubList implements IPropsSrc {
    static final long serialVersionUID = 1;

    /* STATE */

    /** Source list for properties. */
    final IPropsSrc d_baseProps;

    /** Offset (ie, first entry) in {@link #d_baseProps} that begins this 'sub-list'
     * or projection. */
    final int d_offset;

    /** Number of properties included in this 'sub-list' or projection. */
    final int d_length;


    /* CONSTRUCTION */
    /** Instantiate an instance of this class which projects onto 'baseProps' with offset
     * 'offset' and length 'length'. */
    public PropsSubList( IPropsSrc baseProps, int offset, int length ) {
        d_baseProps = baseProps;
        d_offset = offset;
        d_length = length;
    }


    /** Creates an iterator which only covers the entries required for this subset properties projection. */
    @Override
    public Iterator<IPrimProps> iterator() {
        return new It( this );
    }


    @Override
    public IPrimProps get( int ix ) {
        // Local index ix reads base index ix + d_offset.
        return d_baseProps.get( ix+d_offset );
    }


    @Override
    public int getUniformCount( int ix, int limit ) {
        return d_baseProps.getUniformCount( ix+d_offset, limit );
    }


    @Override
    public IPropsSrc subset( int offset, int count ) {
        // Offsets are converted to base coordinates, so nested subsets point straight at the base
        // source instead of stacking PropsSubList layers.
        return d_baseProps.subset( offset+d_offset, count );
    }


    @Override
    public IPrimProps[] flatten( int size ) {
        IPrimProps[] proplist = new IPrimProps[size];
        // Copies size entries starting at d_offset. Offset 3 and size 2 read base entries 3 and 4.
        int last = d_offset + size;
        for ( int ix = d_offset; ix < last; ix++ )
            proplist[ix - d_offset] = d_baseProps.get( ix );
        return proplist;
    }


    /** Iterates the entries of a {@link PropsSubList}. */
    static class It implements Iterator<IPrimProps> {
        public final PropsSubList d_list;
        private final int d_end;
        private int d_ix;

        public It( PropsSubList list ) {
            d_list = list;
            d_ix = list.d_offset;
            // Iteration covers base indices from d_offset up to, but not including, d_offset +
            // d_length.
            d_end = list.d_offset + list.d_length;
        }

        @Override
        public boolean hasNext() {
            return d_ix < d_end;
        }

        @Override
        public IPrimProps next() {
            return d_list.d_baseProps.get( d_ix++ );
        }
    }
}
