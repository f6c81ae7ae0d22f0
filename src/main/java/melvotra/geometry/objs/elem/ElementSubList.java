/*
 * Presents a contiguous window of another element source (prims offset through offset+length-1) as
 * an element source of its own, adding the offset to every per-prim index before delegating to the
 * base. Subset, transform and concatenation return either this object or a new window over the
 * same base, so windows are not nested. Generation wraps a per-prim list of generated element
 * lists in a FlattenedList, and prim iteration walks the base from the offset.
 */
package melvotra.geometry.objs.elem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.function.UnaryOperator;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.util.FlattenedList;

public class ElementSubList<ElemT> implements Serializable
        ,IElemSource<ElemT>
{
    static final long serialVersionUID = 1L;
    // immutable
    final IElemSource<ElemT> d_baseList;
    final int d_offset, d_length;
    public ElementSubList(IElemSource<ElemT> base, int offset, int length){
        d_baseList = base;
        d_offset = offset;
        d_length = length;
    }
    /**
     * True as soon as any prim inside the window needs a props source; the scan stops at the first
     * hit, and an empty window gives false.
     */
    @Override public boolean isPropsSourceRequired() {
        for (int i=0; i<d_length; ++i){
            if (d_baseList.getPrimSource(d_offset+i).isPropsSourceRequired()) {
                return true;
            }
        }
        return false;
    }
    public IElemSource<ElemT> getBaseSource() {
        return d_baseList;
    }
    public int getOffset() {
        return d_offset;
    }
    /**
     * Exclusive end index in the base; offset 3 and length 4 give 7.
     */
    public int getEnd() {
        return d_offset + d_length;
    }

    @Override public int getNumPrims() {
        return d_length;
    }
    @Override public ElemT getPrimVertElement(int prim, int vert) {
        return d_baseList.getPrimVertElement(d_offset + prim, vert);
    }
    @Override public IElemSource<ElemT> getPrimSource(int index) {
        return d_baseList.getPrimSource(index + d_offset);
    }
    /**
     * Offsets are relative to this window, so subset(1,2) of a window at offset 3 asks the base
     * for subset(4,2); asking for the whole window returns this unchanged.
     */
    @Override public IElemSource<ElemT> subset(int offset, int length) {
        return offset==0 && length==d_length ? this : d_baseList.subset(offset + d_offset, length);
    }
    @Override public List<ElemT> generate(Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
        // prims must hold exactly one polygon per prim in the window.
        assert prims.size() == d_length;
        return new FlattenedList<>(new ElementSubListElemList(this, type, prims, primOrients, props));
    }
    @Override public IElemSource<ElemT> transform(Class<ElemT> type,UnaryOperator<ElemT> op) {
        IElemSource<ElemT> baseNew = d_baseList.transform(type, op);
        // Keeps this when the base transform returned the same base object; otherwise the new base
        // gets the same window.
        return baseNew==d_baseList ? this : new ElementSubList<>(baseNew, d_offset, d_length);
    }
    @Override
    public IElemSource<ElemT> postConcatenate(IElemSource<ElemT> src) {
        if (!(src instanceof ElementSubList))
            return null;
        // Merges only when src is a window over the identical base instance that starts exactly at
        // this window's end: offset 2 length 3 followed by offset 5 length 4 becomes subset(2,7)
        // of the base. Any other src gives null, meaning no merge.
        if (((ElementSubList<ElemT>)src).d_baseList == d_baseList && ((ElementSubList<ElemT>)src).d_offset == d_offset+d_length) {
            return d_baseList.subset(d_offset, d_length + ((ElementSubList<ElemT>)src).d_length);
        }
        return null;
    }

    @Override
    public IElemSource<ElemT> preConcatenate(IElemSource<ElemT> src) {
        if (!(src instanceof ElementSubList))
            return null;
        // Mirror case: src must end exactly where this window starts, and the merged range starts
        // at src's offset.
        if (((ElementSubList<ElemT>)src).d_baseList == d_baseList && d_offset == ((ElementSubList<ElemT>)src).getEnd()) {
            return d_baseList.subset(((ElementSubList<ElemT>)src).d_offset, ((ElementSubList<ElemT>)src).d_length + d_length);
        }
        return null;
    }

    @Override
    public boolean isComposite() { return d_baseList.isComposite();    }
    @Override
    public Iterator<IElemSource<ElemT>> getPrimIterator(int start) {
        return new ElementSubListPrimIterator<>(this, start);
    }
}
