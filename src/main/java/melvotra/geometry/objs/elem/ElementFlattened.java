/*
 * Holds an array of element sources, one per prim, so the elements of prim i come from d_prims[i].
 * It reports itself as composite and never concatenates, so a builder walks it prim by prim.
 * generate returns a FlattenedList over EList. For each prim, EList asks that prim's own source
 * for elements, handing it a one-prim slice of the polygons, orientations and props. Transform
 * rebuilds the array only when a child source changes.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.FlattenedList;
import melvotra.util.theUtil;

public class ElementFlattened<ElemT> implements Serializable, IElemSource<ElemT>
{
    static final long serialVersionUID = 1L;

    /**
     * One slot per prim; the array passed in is stored and handed out by getArray as the same
     * reference.
     */
    final IElemSource<ElemT>[] d_prims;

    public ElementFlattened(IElemSource<ElemT>[] prims)
    {
        d_prims = prims;
        // Each slot stands for a single prim, so the assert rejects an ElementMesh holding more
        // than one.
        assert(Stream.of(prims).noneMatch(s -> s instanceof ElementMesh && ((ElementMesh<?>) s).getNumPrims() > 1));
    }

    public IElemSource<ElemT>[] getArray()
    {
        return d_prims;
    }

    @Override
    public int getNumPrims()
    {
        return d_prims.length;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> src)
    {
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> src)
    {
        return null;
    }

    @Override
    public boolean isComposite()
    {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ElementFlattened<ElemT> transform(Class<ElemT> elemClass, UnaryOperator<ElemT> xform)
    {
        IElemSource<ElemT>[] res = theUtil.lazyTransform(d_prims, IElemSource.class, p -> p.transform(elemClass, xform));
        // Reference identity of the returned array decides whether this instance is kept.
        return res == d_prims ? this : new ElementFlattened<>(res);
    }

    @Override
    public IElemSource<ElemT> subset(int primFrom, int primTo)
    {
        // The full range is this source itself.
        if(primFrom == 0 && primTo == d_prims.length) return this;
        if(primTo == 1) return getPrimSource(primFrom); // return singleton directly (or fail) 
        // Other ranges are served as a view over this source with the given bounds.
        return new ElementSubList<ElemT>(this, primFrom, primTo);
    }

    @Override
    public IElemSource getPrimSource(int prim)
    {
        return d_prims[prim];
    }

    @Override
    public ElemT getPrimVertElement(int prim, int vert)
    {
        // Each slot source holds one prim, so its prim index is always 0.
        return d_prims[prim].getPrimVertElement(0, vert);
    }

    @Override
    public boolean isPropsSourceRequired()
    {
        // Props are required if any child source requires them.
        return Stream.of(d_prims).anyMatch(g -> g.isPropsSourceRequired());
    }

    @Override
    public List<ElemT> generate(Class<ElemT> elemClass, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orientations, IPropsSrc props)
    {
        // Polygons must match the slots one for one, since polygon i is paired with d_prims[i].
        assert(prims.size() == d_prims.length);

        // The raw cast lets the list of per-prim lists be passed to FlattenedList. EList computes
        // a prim's elements only inside get or next.
        return new FlattenedList<>((List) new EList(elemClass, prims, props, orientations));

    }

    /** per-prim lists of generated elements, one for each flattened source */
    class EList extends AbstractList<List<?>>
    {
        final Class d_type;
        final List<? extends IPolygon> d_primList;
        final IPropsSrc d_props;
        final IElemSource<Elements.Orient> d_primOrients;
        
        EList(Class type, List<? extends IPolygon> primList, IPropsSrc props, IElemSource<Elements.Orient> primOrients)
        {
            d_type = type;
            d_primList = primList;
            d_props = props;
            d_primOrients = primOrients;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public List get(int index)
        {
            // Random access slices one polygon and one orientation at index, and wraps that prim's
            // props as a uniform source.
            IPrimProps props = d_props.get(index);
            return d_prims[index].generate(d_type, 
                    d_primList.subList(index, index + 1), 
                    d_primOrients.subset(index, index + 1),
                    new UniformProps(props));
        }

        @Override
        public int size()
        {
            return d_prims.length;
        }

        @Override
        public Iterator<List<?>> iterator()
        {
            return new It();
        }

        class It implements Iterator<List<?>>
        {
            /**
             * The iterator advances polygons, props and orientation sources together, so no
             * per-index subList or subset calls are needed.
             */
            private final Iterator<? extends IPolygon> primit;
            private final Iterator<IPrimProps> propit;
            private final Iterator<IElemSource<Elements.Orient>> orientit;
            
            private int d_ix;
            
            It()
            {
                primit = d_primList.iterator();
                propit = d_props.iterator();
                orientit = d_primOrients.getPrimIterator();
                d_ix = 0;
            }
            
            @Override
            public boolean hasNext()
            {
                return d_ix < d_prims.length;
            }

            @SuppressWarnings("unchecked")
            @Override
            public List next()
            {
                // orientit.next already yields the one-prim orientation source for this slot.
                List retval = d_prims[d_ix].generate(d_type, 
                        Collections.singletonList(primit.next()),
                        orientit.next(),
                        new UniformProps(propit.next())
                        );
                d_ix++;
                return retval;
            }
        }
    }

}
