/*
 * Element source that gives one value to every prim and vertex and reports no fixed prim count
 * (INFINITE). Subset and per-prim lookups return the same object, transform builds a new one only
 * when the value changes, and two uniform sources concatenate only when their values are equal.
 * Mesh generation packs the value into a one-element array marked ALL_SAME, while list generation
 * returns a lazy list repeating the value once per polygon vertex.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.geometry.objs.Mesh;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.IPropsSrc;

public class ElementUniform<ElemT> implements Serializable
        ,IElemSource<ElemT>
{
    static final long serialVersionUID = 1L;
    @Override
    public boolean equals(Object o) {
        // Equality is by held value through Objects.equals, so two instances holding null are
        // equal.
        return o == this || o instanceof ElementUniform<?> && Objects.equals(((ElementUniform<?>) o).element, element);
    }
    public ElementUniform(ElemT value) {
        this.element = value;
    }
    final public ElemT element;

    @Override public boolean isPropsSourceRequired() { return false; }
    @Override public IElemSource<ElemT> subset(int offset, int length) {
        return this;
    }
    @Override public IElemSource<ElemT> getPrimSource(int index) {
        return this;
    }
    @Override public ElemT getPrimVertElement(int prim, int vert) {
        return element;
    }
    @Override public Iterator<ElemT> getPerPrimIterator(int start) {
        // The iterator repeats the element without end, whatever start is.
        return new Iterator<ElemT>() {
            @Override
            public boolean hasNext() { return true;            }
            @Override
            public ElemT next() {  return element;            }
        };
    }
    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> src) {
        // Returns this rather than a new source when src is equal; the test does not depend on
        // order, so preConcatenate reuses it.
        return this.equals(src) ? this : null;
    }
    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> src) {
        return postConcatenate(src);
    }

    @Override
    public boolean isComposite() { return false;    }
    @Override    public int getNumPrims() { return IElemSource.INFINITE; }
    @Override public ElementUniform<ElemT> transform(Class<ElemT> c, UnaryOperator<ElemT> op) {
        ElemT newval = op.apply(element);
        // Identity comparison: an op that returns the same object keeps this source.
        return newval == element ? this : new ElementUniform<>(newval);
    }

    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props, int verticesPerPrim, boolean indexed) {
        return generate(type, verticesPerPrim);
    }
    @Override
    public ElementMesh<ElemT> generate(Class<ElemT> type, IPrimitive prim, Elements.Orient orient, Mesh mesh, IPrimProps props) {
        return generate(type, mesh.getNumVertsPerPrim());
    }
    private ElementMesh<ElemT> generate(Class<ElemT> type, int verticesPerPrim) {
        // Array.newInstance with the runtime class creates a real ElemT array, so the unchecked
        // cast holds.
        @SuppressWarnings("unchecked")
        ElemT[] data = (ElemT[]) Array.newInstance(type, 1); data[0]=element;
        return new ElementMesh<>(ElementMesh.Mapping.ALL_SAME, data, verticesPerPrim);
    }
    @Override
    public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
        // Orientations and props play no part; the list's size comes from the polygons' vertex
        // counts.
        return new ElementUniformList<>(this, prims);
    }
}
