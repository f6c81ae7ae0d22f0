/*
 * Holds one entry of the float-read node's cache list: the InteropLibrary chosen for some
 * receivers in buffers_, the link to the next entry, and the state bits and reference used by this
 * entry's inlined helpers.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferFloatNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferFloatNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Older entry in the list; null ends the list.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data next_;
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child InteropLibrary buffers_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferFloatNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferFloatNodeGen.Cached0Data next0) {
        this.next_ = next0;
    }

    /**
     * An entry reports no cost of its own.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node a lookup with private access, so its field updaters can reach the
     * private state and reference fields declared here.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
