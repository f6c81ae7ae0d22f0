/*
 * Holds one cache entry of the hash values-iterator node: a link to the next entry, a library for
 * the receivers it accepts, and the state word and reference slot of its inlined host conversion
 * helper.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashValuesIteratorNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashValuesIteratorNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {
    /**
     * Next older entry; null ends the list.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.GetHashValuesIteratorNodeGen.Cached0Data next_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary hashes_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetHashValuesIteratorNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValuesIteratorNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives access to this class's private fields, so the outer node can build updaters for them.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
