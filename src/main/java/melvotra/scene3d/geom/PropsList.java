package melvotra.scene3d.geom;

import java.util.Iterator;
import java.util.List;

import melvotra.util.theUtil;

/** Encapsulates a <em>static</em> list of entries (ie, the list is directly wrapped and
 * no modifications to the collection are acceptable). */
public class PropsList implements IPropsSrc {
    static final long serialVersionUID = 1L;

    /* STATE */

    private final List<IPrimProps> d_props;


    /* CONSTRUCTION */
    /** Construct by wrapping the given list. Changes to the given list
     * after initialization have undefined effects. */
    public PropsList( List<IPrimProps> props ) {
        d_props = props;
    }


    /* IPropsSrc */
    @Override
    public IPrimProps get( int ix ) {
        return d_props.get( ix );
    }

    @Override
    public IPropsSrc subset( int ix, int count ) {
        if ( ix == 0 && count == d_props.size() )
            return this;
        // subList is a view, so the subset shares the wrapped list.
        return new PropsList( d_props.subList( ix, ix + count ) );
    }


    /** Returns the list backing this projection. */
    public List<IPrimProps> getAll() {
        return d_props;
    }


    @Override
    public IPrimProps[] flatten( int size ) {
        // The size argument is ignored; the whole wrapped list is copied.
        return theUtil.toArray( d_props, IPrimProps.class );
    }


    @Override
    public Iterator<IPrimProps> iterator() {
        return d_props.iterator();
    }

}
