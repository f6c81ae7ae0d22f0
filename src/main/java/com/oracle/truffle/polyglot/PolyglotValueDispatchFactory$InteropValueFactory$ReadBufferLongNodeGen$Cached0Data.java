/*
 * Holds one cache entry for the ReadBufferLongNodeGen cached path: a link to the next entry, the
 * entry's own InteropLibrary, and a state word and object slot for inline nodes. Those private
 * fields are reached by outer code through field accessors built from the Lookup that lookup_
 * returns.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferLongNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferLongNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next, older entry, or null at the end of the list.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data next_;

    /**
     * Per-entry state word, split by the owner among its inline nodes.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    @Child InteropLibrary buffers_;

    PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferLongNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferLongNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // Reports NONE so the entry does not add to the owner's cost.
        return NodeCost.NONE;
    }

    /**
     * A Lookup made here carries this class's private access, letting other classes create field
     * accessors for the private fields above.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
