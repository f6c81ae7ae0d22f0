/*
 * Base for element sources with no fixed prim count. Such a source reports -1 prims and returns
 * itself for per-prim access, subsets and transforms. It concatenates only with an equal source.
 * Elements are never stored: subclasses emit them through the consumer-based generate. The array
 * and list forms of generate both funnel into that method, except that the array form fills a
 * default value when prims have fewer than three vertices.
 */
package melvotra.geometry.objs.elem;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;

public abstract class AInfiniteElems<ElemT> implements IElemSource<ElemT>
{

    @Override
    public int getNumPrims()
    {
        // -1 stands for no fixed count; callers pair it with isUnbounded instead of sizing from
        // it.
        return -1;
    }

    @Override
    public boolean isComposite()
    {
        return false;
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int prim)
    {
        return this;
    }

    @Override
    public ElemT getPrimVertElement(int prim, int vert)
    {
        assert(false): getClass().getSimpleName() + " cannot be used to retrieve vertex elements - they must be generated instead";
        return null;
    }

    @Override
    public IElemSource<ElemT> subset(int from, int to)
    {
        return this;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> src)
    {
        // Concatenation succeeds only with an equal source and returns this, so a run of equal
        // sources collapses into one. A null result tells the caller to start a new block.
        return equals(src) ? this : null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> src)
    {
        return postConcatenate(src);
    }

    @Override
    public IElemSource<ElemT> transform(Class<ElemT> elemClass, UnaryOperator<ElemT> xform)
    {
        return this;
    }

    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> elemClass, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orientations, IPropsSrc props,
            int vertsPerPrim, boolean cw)
    {
        @SuppressWarnings("unchecked")
        ElemT[] res = (ElemT[]) Array.newInstance(elemClass, prims.size() * vertsPerPrim);
        
        switch(vertsPerPrim)
        {
            case 2:
            case 1:
            case 0:
                // With 0 to 2 vertices per prim, every slot gets getDefVal and no per-prim
                // generation runs; with 0 the array is empty.
                Arrays.fill(res, getDefVal());
                break;
            default:
                // The single-element array lets the lambda advance the write index. Slots are
                // filled in the order the subclass calls the consumer, and a call beyond
                // prims.size() * vertsPerPrim throws ArrayIndexOutOfBoundsException.
                int[] nv =  { 0 };
                generate(elemClass, prims, orientations, props, (elem) -> {
                    res[nv[0]++] = elem;
                });
        }
        
        return new ElementMesh<>(ElementMesh.Mapping.PER_PRIM_VERTEX, res, vertsPerPrim);
    }

    @Override
    public List<ElemT> generate(Class<ElemT> elemClass, List<? extends IPolygon> prims, IElemSource<Elements.Orient> orientations, IPropsSrc props)
    {
        List<ElemT> results = new ArrayList<>();
        generate(elemClass, prims,  orientations, props, results::add);
        return results;
    }
    
    protected abstract ElemT getDefVal();

    /** generates elements for the given prims, passing each to the consumer in order */
    public abstract void generate(Class<ElemT> elemClass, List<? extends IPrimitive> prims, IElemSource<Elements.Orient> orientations, IPropsSrc props,
            Consumer<ElemT> consumer);

    public void generate(Class<ElemT> elemClass, IPrimitive prim, Elements.Orient orient, IPrimProps props, Consumer<ElemT> consumer)
    {
        // A single prim is wrapped as a one-item list with a constant orientation source. Only CCW
        // maps to Elements.CCW; any other value maps to Elements.CW.
        generate(elemClass, Collections.singletonList(prim), orient == Elements.Orient.CCW ? Elements.CCW : Elements.CW,
                new UniformProps(props), consumer);
    }
}
