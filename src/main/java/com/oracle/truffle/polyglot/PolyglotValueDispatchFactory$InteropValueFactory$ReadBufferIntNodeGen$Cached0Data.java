/*
 * A single entry in a singly linked chain of per-receiver cache entries for the ReadBufferIntNode
 * operation. Each entry holds its own InteropLibrary child, a link to the next entry, and the int
 * and Object fields in which inlined helpers keep their per-entry state. The constructor takes the
 * current head as next_, so the chain grows by prepending.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferIntNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferIntNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    @Child PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data next_;
    /**
     * Its bits are carved into ranges by inlined helpers that use this entry as their target.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child InteropLibrary buffers_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferIntNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferIntNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * Reports no cost of its own, so only the owning node's cost is counted.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Returns a lookup with this class's private access, so code elsewhere can build field
     * updaters over its private fields.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
