/*
 * Iterates the window's prims in step with the given polygons, orientations and props, generating
 * each prim's element list from a one-polygon list and uniform props for that prim alone.
 */
package melvotra.geometry.objs.elem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPrimProps;
import melvotra.scene3d.geom.UniformProps;

class   ElementSubListElemIterator<ElemT> implements Iterator<List<ElemT>>{
    /**
     * Length is driven by the polygon list only, so the other three iterators must yield at least
     * as many items.
     */
    @Override public boolean hasNext() { return polyit.hasNext();        }

    private final Iterator<IElemSource<ElemT>> elemit;
    private final Iterator<? extends IPolygon> polyit;
    private final Iterator<IPrimProps> propit;
    private final Iterator<IElemSource<Elements.Orient>> orientit;
    ElementSubListElemIterator(ElementSubListElemList<ElemT> list) {
        this.list = list;
        // The base is read from the window offset, while orientations start at zero because
        // primOrients is indexed relative to the window.
        elemit = list.subList.d_baseList.getPrimIterator(list.subList.d_offset);
        polyit = list.prims.iterator();
        propit = list.props.iterator();
        orientit = list.primOrients.getPrimIterator();
    }

    public List<ElemT> next() {
        return elemit.next().generate(list.type,
                Collections.singletonList(polyit.next()), orientit.next(), new UniformProps(propit.next()));
    }

    final ElementSubListElemList<ElemT> list;
}
