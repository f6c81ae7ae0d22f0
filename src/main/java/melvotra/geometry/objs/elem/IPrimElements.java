/*
 * Per-prim lookup of element values by property; NONE answers every key with empty.
 */
package melvotra.geometry.objs.elem;

import java.util.Optional;

public interface         IPrimElements {
    <T> Optional<T> getElement(Elements.ElemProp<T> key);
    IPrimElements NONE = new IPrimElements() {
        @Override public <T> Optional<T> getElement(Elements.ElemProp<T> key) { return Optional.empty(); }
    };
}
