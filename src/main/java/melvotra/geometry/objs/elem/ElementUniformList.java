/*
 * Read-only list returning the uniform element at every index, sized by the total vertex count of
 * the polygons among the given prims.
 */
package melvotra.geometry.objs.elem;

import java.util.AbstractList;
import java.util.List;

import melvotra.geometry.objs.IPolygon;
import melvotra.geometry.objs.IPrimitive;
import melvotra.util.theUtil;

class    ElementUniformList<ElemT> extends AbstractList<ElemT> {
    private final List<? extends IPrimitive> d_prims;
    private Integer d_size = null;
    public ElementUniformList(ElementUniform<ElemT> parent, List<? extends IPrimitive> prims) {
        uniform= parent;
        this.d_prims = prims;
    }

    public ElemT get(int index) {
        return uniform.element;
    }

    @Override
    public synchronized int size() {
        // Size is computed on the first call and cached; the method is synchronized so concurrent
        // first calls share one cache. Two triangles give 6.
        if (d_size==null) {
            int tmp = 0;
            for (IPolygon poly : theUtil.filter(d_prims, IPolygon.class)) {
                tmp+=poly.getNumVerts();
            }
            d_size = tmp;
        }
        return d_size;
    }

    final ElementUniform<ElemT> uniform;
}
