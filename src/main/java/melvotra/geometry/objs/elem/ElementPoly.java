/*
 * Serves one polygon's per-vertex elements, one entry per polygon vertex, for every primitive in a
 * polygonal mesh. generate turns it into a per-vertex ElementMesh or a repeated list sized to the
 * primitives. Lookups ignore the primitive index, so every primitive sees the same sequence.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.elem.ElementMesh.Mapping;
import melvotra.geometry.objs.elem.Elements.Orient;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.RepeatedList;
import melvotra.util.theUtil;

/**
 * An Element source for a POLYGON. Since any POLYGON composed of multiple
 * primitives is no longer a POLYGON, ElementPoly is used on a list of primitives
 * making up a single poygonal mesh.
 */
public class ElementPoly<ElemT> implements Serializable, IElemSource<ElemT> {
    static final long serialVersionUID = 1L;
    final public ElemT[] elements;

    public ElementPoly(ElemT... elems) {
        assert elems.length > 0;
        elements = elems;
    }

    @Override
    public int getNumPrims() {
        return -1;
    }

    @Override
    public boolean isComposite() {
        return false;
    }

    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> next) {
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> prev) {
        return null;
    }

    @Override
    public IElemSource<ElemT> subset(int offset, int count) {
        return this;
    }

    @Override
    public IElemSource<ElemT> getPrimSource(int ix) {
        return this;
    }

    @Override
    public ElemT getPrimVertElement(int primIndex, int vertIndex) {
        return elements[vertIndex];
    }

    @Override
    public boolean isPropsSourceRequired() {
        return false;
    }

    @Override
    public ElementMesh<ElemT> generate(
        Class<ElemT> c,
        List<? extends IPolygon> triangles,
        IElemSource<Orient> orientSrc,
        IPropsSrc altPropsSrc,
        final int numVertsPerPrimitive,
        final boolean inverted)
    {
        // The assertion requires each primitive to have exactly one vertex per stored element.
        assert !triangles.isEmpty() && (numVertsPerPrimitive == elements.length);
        if (triangles.size() == 1) {
            return new ElementMesh<>(Mapping.PER_PRIM_VERTEX, elements, numVertsPerPrimitive);
        }
        // Each primitive gets the full run 0 to n-1. For example, 3 elements over 2 primitives
        // give [0,1,2,0,1,2]. A single primitive needs no indices and uses direct indexing
        // instead.
        final int[] indices = new int[triangles.size() * numVertsPerPrimitive];
        for (int primix = 0 ; primix < indices.length ; ) {
            for (int vix = 0 ; vix < numVertsPerPrimitive ; vix++) {
                indices[primix++] = vix;
            }
        }
        return new ElementMesh<>(
            Mapping.PER_PRIM_VERTEX, elements, indices, numVertsPerPrimitive);
    }

    @Override
    public List<ElemT> generate(
        Class<ElemT> c,
        List<? extends IPolygon> triangles,
        IElemSource<Orient> orientSrc,
        IPropsSrc altPropsSrc)
    {
        // Empty input yields an empty list, before the assertion that each polygon's vertex count
        // matches the element count.
        if (triangles.isEmpty()) {
            return Collections.emptyList();
        }
        assert triangles.stream().allMatch(
            (poly) -> ((poly instanceof IPolygon) && (elements.length == poly.getNumVerts())));
        // Arrays.asList wraps the existing array without copying. RepeatedList then presents it
        // once per polygon.
        final List<ElemT> elemlist = Arrays.asList(elements);
        return (triangles.size() == 1) ? elemlist
            : new RepeatedList<>(elemlist, triangles.size());
    }

    @Override
    public ElementPoly<ElemT> transform(Class<ElemT> c, UnaryOperator<ElemT> opr) {
        // A new polygon source is built only when theUtil.lazyTransform returns a different array.
        // Otherwise this object is reused.
        final ElemT[] newElems = theUtil.lazyTransform(elements, c, opr);
        return (newElems == elements) ? this
            : new ElementPoly<>(newElems);
    }

    @Override
    public String toString() {
        return Arrays.toString(elements);
    }
}
