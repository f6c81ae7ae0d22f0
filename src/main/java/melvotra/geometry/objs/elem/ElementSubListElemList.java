/*
 * Random-access list with one entry per prim of a window, each entry being the elements generated
 * for that prim alone; iterator() walks the entries sequentially instead of calling get
 * repeatedly.
 */
package melvotra.geometry.objs.elem;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

import melvotra.geometry.objs.IPolygon;
import melvotra.scene3d.geom.IPropsSrc;
import melvotra.scene3d.geom.UniformProps;

class ElementSubListElemList<ElemT> extends AbstractList<List<ElemT>> {
    public int size() {
        return subList.d_length;
    }
    public List<ElemT> get(int i) {
        // Index i is relative to the window: the base prim is offset+i, while polygon, orientation
        // and props are taken at i, and the props are wrapped as uniform so the single-prim
        // generate call sees only this prim's props.
        return subList.d_baseList.getPrimSource(subList.d_offset+i).generate(type, prims.subList(i, i+1), primOrients.getPrimSource(i), new UniformProps(props.get(i)));
    }

    @Override
    public Iterator<List<ElemT>> iterator() {
        return new ElementSubListElemIterator<>(this);
    }

    final List<? extends IPolygon> prims;
    final IElemSource<Elements.Orient> primOrients;
    final IPropsSrc props;
    final Class<ElemT> type;
    final ElementSubList<ElemT> subList;

    public ElementSubListElemList(ElementSubList<ElemT> subList, Class<ElemT> type, List<? extends IPolygon> prims, IElemSource<Elements.Orient> primOrients, IPropsSrc props) {
        this.subList = subList;
        this.type = type;
        this.prims = prims;
        this.primOrients = primOrients;
        this.props = props;
    }
}
