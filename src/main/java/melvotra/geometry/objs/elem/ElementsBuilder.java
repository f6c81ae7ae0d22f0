/*
 * Accumulates element sources for prims added batch by batch, keeping one builder per element
 * property and one per UV tag, then assembles them into a finished property set. A running prim
 * count is kept; before a builder takes new data, and again in finish, it is padded with the
 * property's default (or NO_UV for UV tags) up to that count, so a property that first appears in
 * a later batch still lines up with earlier prims. finish stores only non-default values and
 * passes the set to Elements.finalizeElements.
 */
package melvotra.geometry.objs.elem;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.vecmath.Point2d;

import melvotra.util.IPropertySet;
import melvotra.util.ListMap;

public class ElementsBuilder{

    final private Map<Elements.ElemProp<?>, ElementBuilder<?>> d_elements = new HashMap<>();
    final private Map<String, ElementBuilder<Point2d>> d_uvElements = new ListMap<>();
    /**
     * Running total of prims added so far, held in a one-element array and read by every padding
     * check.
     */
    private final int[] d_primsAdded = {0};

    /**
     * A new property builder starts from the property's default value.
     */
    private static final Function<Elements.ElemProp<?>, ElementBuilder<?>> s_newBuilder = prop -> new ElementBuilder<>(prop.defVal);
    private final Function<String, ElementBuilder<Point2d>> s_newUVBuilder = uv -> ElementBuilders.uv();

    public void add(IPropertySet ps, int nElements){
        // Padding inside each add uses the count from before this batch; the count grows by
        // nElements only after all properties and UV tags are appended.
        for (Elements.ElemProp<?> e : Elements.getDefinedElemProps(ps)) {
            add((Elements.ElemProp) e, ps.get(e), nElements);
        }
        // uv;
        for (Map.Entry<String, IElemSource<Point2d>> uv : ps.get(Elements.UV).entrySet()) {
            addUV(uv.getKey(), uv.getValue(), nElements);
        }
        d_primsAdded[0] +=nElements;
    }
    public void addRange(IPropertySet ps, int offset, int length){
        for (Elements.ElemProp<?> e : Elements.getDefinedElemProps(ps)) {
            // Same as add(IPropertySet,int), but each source is first cut to prims offset through
            // offset+length-1.
            add((Elements.ElemProp) e, ps.get(e).subset(offset, length), length);
        }
        // uv;
        for (Map.Entry<String, IElemSource<Point2d>> uv : ps.get(Elements.UV).entrySet()) {
            addUV(uv.getKey(), uv.getValue().subset(offset, length), length);
        }
        d_primsAdded[0] +=length;
    }
    private <T> void matchPrimCount(Elements.ElemProp<T> key, ElementBuilder<T> value) {
        // Example: after 10 prims, a builder holding 4 receives 6 prims of the default before new
        // data; a builder already at 10 or more is left alone.
        if (value.getNumPrims() < d_primsAdded[0]) {
            value.add(key.defVal, d_primsAdded[0]- value.getNumPrims());
        }
    }
    private void matchPrimCount(ElementBuilder<Point2d> value) {
        if (value.getNumPrims() < d_primsAdded[0]) {
            value.add(Elements.NO_UV, d_primsAdded[0]- value.getNumPrims());
        }
    }
    public <ElemT> void add(Elements.ElemProp<ElemT> prop, IElemSource<ElemT> element, int nElements) {
        ElementBuilder<?> property = d_elements.computeIfAbsent(prop, s_newBuilder);
        matchPrimCount(prop, (ElementBuilder<ElemT>) property);
        ((ElementBuilder<ElemT>)property).add(element, nElements);
    }

    public void addUV(String tag, IElemSource<Point2d> element, int nElements) {
        ElementBuilder<Point2d> uvb = d_uvElements.computeIfAbsent(tag, s_newUVBuilder);
        matchPrimCount(uvb);
        uvb.add(element, nElements);
    }
    public void next(int nElements){
        // Advances the count without adding data; builders catch up with defaults on their next
        // add or in finish.
        d_primsAdded[0] += nElements;
    }
    public IPropertySet finish(){
        IPropertySet elems = Elements.newElements();
        for (Map.Entry<Elements.ElemProp<?>, ElementBuilder<?>> entry : d_elements.entrySet()) {
            Elements.ElemProp<?> prop = entry.getKey();
            ElementBuilder<?> value = entry.getValue();
            // Pads to the final count before finishing, so properties absent from the last batches
            // still cover every prim.
            matchPrimCount((Elements.ElemProp<Object>) prop, (ElementBuilder<Object>) value);
            //noinspection unchecked
            elems.setIfNotDefault((Elements.ElemProp<Object>) prop, ((ElementBuilder<Object>) value).finish());
        }
        // UV builders are padded with NO_UV and gathered into one map stored under Elements.UV.
        ListMap<String, IElemSource<Point2d>> uvs = new ListMap<>();
        for (Map.Entry<String, ElementBuilder<Point2d>> stringIElemSourceEntry : d_uvElements.entrySet()) {
            IElemSource<Point2d> value;
            ElementBuilder<Point2d> elementBuilder = stringIElemSourceEntry.getValue();
            matchPrimCount(elementBuilder);
            value = elementBuilder.finish();
            uvs.put(stringIElemSourceEntry.getKey(), value);
        }
        elems.setIfNotDefault(Elements.UV, uvs);
        return Elements.finalizeElements(elems);
    }
}
