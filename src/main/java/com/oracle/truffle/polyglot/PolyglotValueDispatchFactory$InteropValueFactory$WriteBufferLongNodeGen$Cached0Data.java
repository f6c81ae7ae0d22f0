/*
 * Holds one link of the receiver cache for the long buffer-write node: an InteropLibrary that
 * accepted some receiver, and the entry that was the list head before this one was created. The
 * private int is read and written by unsafe field access through an updater built from the lookup
 * that lookup_ returns, and getCost reports NONE so the link adds no node cost of its own.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferLongNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferLongNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data next_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary buffers_;

    PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferLongNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferLongNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
