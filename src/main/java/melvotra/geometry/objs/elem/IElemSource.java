/*
 * Contract for a per-prim, per-vertex source of element values, which is either bounded or
 * unbounded (prim count INFINITE). Sources can be sliced with subset, viewed one prim at a time
 * through getPrimSource, transformed, merged with a neighbour through pre/postConcatenate, and
 * turned into element lists or ElementMesh objects. Default methods build the mesh forms from the
 * list form through Elements.toMesh and provide index-based prim lists and iterators on top of
 * getPrimSource and getNumPrims.
 */
package melvotra.geometry.objs.elem;

import java.awt.Color;
import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;
import melvotra.util.MappedIterator;

public interface IElemSource<ElemT> {
    /**
     * Prim count reported by sources that have no fixed number of prims.
     */
    static final int INFINITE = -1;
    static final IPropsSrc UNUSED_PROPS = new UniformProps(new IPrimProps.GenericProps(Color.WHITE, null, 1.0, -1, 1.0, -0));
    default boolean isUnbounded() { return getNumPrims()==INFINITE; }
    int getNumPrims();
    IElemSource<ElemT> subset(int offset, int length);
    IElemSource<ElemT> getPrimSource(int index);
    /**
     * A prim's element is the element at its first vertex.
     */
    default ElemT getPrimElement(int i) {         return getPrimVertElement(i, 0);    };
    ElemT getPrimVertElement(int prim, int vert);
    IElemSource<ElemT> transform(Class<ElemT> type, UnaryOperator<ElemT> op);
    boolean isPropsSourceRequired();

    default ElementMesh<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props, int verticesPerPrim, boolean intensive){
        // A bounded source must have exactly one prim per polygon.
        assert isUnbounded() || (prims.size()==getNumPrims());
        return Elements.toMesh(type, generate(type, prims, primOrients, props), verticesPerPrim, intensive);
    }

    // unconsolidated list
    List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props);

    // concatenates this and element; returns null if they cannot be concatenated
    IElemSource<ElemT> postConcatenate(IElemSource<ElemT> element);
    /**
     * Mirror of postConcatenate with the argument placed before this; null again means the two
     * cannot be merged.
     */
    IElemSource<ElemT> preConcatenate(IElemSource<ElemT> element);

    // return true iff the map is composite (contains many items sourced from many different things)
    boolean isComposite();

    default ElementMesh<ElemT> generate(Class<ElemT> type, Mesh mesh, IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
        // For primtype 0 or 1 no mesh is generated and null is returned; other meshes pass their
        // primitives as polygons, along with their vertices per prim and true for the last flag.
        switch (mesh.primtype) {
            case 0:
            case 1:
                return null;
            default:
                return generate(type, (List<? extends IPolygon>) (List) mesh.getPrimitives(), primOrients, props, mesh.getNumVertsPerPrim(), true);
        }
    }

    /**
     * Gives null unless an implementation builds a mesh for a single primitive.
     */
    default ElementMesh<ElemT> generate(Class<ElemT> type, IPrimitive poly, Elements.Orient primOrients, Mesh cloudMesh, IPrimProps propsForPrim) { return null; }

    default List<IElemSource<ElemT>> getPrimList(){
        int count = getNumPrims();
        // An unbounded source reports Integer.MAX_VALUE as list size.
        if (count==INFINITE) count=Integer.MAX_VALUE;
        return new ElemList<>(this, count);
    }
    default Iterator<IElemSource<ElemT>> getPrimIterator(){           return getPrimIterator(0);    }
    default Iterator<IElemSource<ElemT>> getPrimIterator(int offset){
        // A count of INFINITE makes the iterator never end.
        return new ElemIterator<>(this, getNumPrims(), offset);
    }

    default Iterator<ElemT> getPerPrimIterator(int offset){
        Iterator<IElemSource<ElemT>> primit = getPrimIterator(offset);
        // Maps each prim source to the element of its first vertex.
        return new MappedIterator<IElemSource<ElemT>, ElemT>(primit, es->es.getPrimElement(0));
    }
    default Iterator<ElemT> getPerPrimIterator(){
        return getPerPrimIterator(0);
    }

    /**
     * Calls getPrimSource for each successive index from offset, stopping at size unless size is
     * INFINITE.
     */
    class    ElemIterator<ElemT> implements Iterator<IElemSource<ElemT>>{
        public final IElemSource<ElemT> elems;
        public final int size;
        public ElemIterator(IElemSource<ElemT> src, int size, int offset) {
            elems = src;
            this.size = size;
            ix = offset;
        }

        public IElemSource<ElemT> next() {
            IElemSource<ElemT> es = elems.getPrimSource(ix);
            ++ix;
            return es;
        }
        public boolean hasNext() {
            return size==IElemSource.INFINITE || ix<size;
        }

        private int ix;
    }

    /**
     * Fixed-size list view whose get(i) delegates to getPrimSource(i).
     */
    class    ElemList<ElemT> extends AbstractList<IElemSource<ElemT>>{
        public final IElemSource<ElemT> elems;
        public final int size;
        public ElemList(IElemSource<ElemT> src, int size) {
            elems = src;
            this.size = size;
        }
        public IElemSource<ElemT> get(int index) {
            return elems.getPrimSource(index);
        }
        public int size() {
            return size;
        }
    }

}
