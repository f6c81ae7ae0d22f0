/*
 * Walks the per-prim sources of a window from a relative start index, drawing them from a base
 * iterator opened at offset plus start.
 */
package melvotra.geometry.objs.elem;

import java.util.Iterator;

class   ElementSubListPrimIterator<ElemT> implements Iterator<IElemSource<ElemT>>{
    /**
     * ix counts relative to the window, so iteration ends after length minus start items.
     */
    @Override public boolean hasNext() { return ix < subList.d_length;        }

    private final Iterator<IElemSource<ElemT>> elemit;
    private int ix;
    ElementSubListPrimIterator(ElementSubList<ElemT> subList, int start) {
        this.subList = subList;
        ix = start;
        elemit = subList.d_baseList.getPrimIterator(subList.d_offset + ix);
    }

    @Override
    public IElemSource<ElemT> next() {
        IElemSource<ElemT> res = elemit.next();
        ++ix;
        return res;
    }

    final ElementSubList<ElemT> subList;
}
