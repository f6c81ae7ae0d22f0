/*
 * One entry in the owning node's singly linked cache of buffer float writes: it holds the
 * InteropLibrary adopted for the receivers it accepts, a link to the next entry, and an int whose
 * bits the owning node's cached-path profiles use.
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

@DenyReplace
@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferFloatNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferFloatNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry; new entries are prepended, so the tail is the first one added.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data next_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary buffers_;

    PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferFloatNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferFloatNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // The entry holds only data, so it reports no cost of its own.
        return NodeCost.NONE;
    }

    /**
     * Returns a lookup with access to the private cached0_state_0_, which the owning node uses to
     * build its state updater.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
