/*
 * Holds one entry of the read-buffer-byte node's cache list. Each entry pairs an InteropLibrary
 * for the receivers it accepts with its own state int and reference slot for inlined helpers, and
 * links to the next older entry.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferByteNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferByteNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Link to the next older entry, or null at the tail; it is a child so the whole chain stays
     * adopted.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferByteNodeGen.Cached0Data next_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary buffers_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toHost__field1_;

    /**
     * Takes the current head, so a new entry is always prepended ahead of older ones.
     */
    PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferByteNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferByteNodeGen.Cached0Data next0) {
        this.next_ = next0;
    }

    @Override
    public NodeCost getCost() {
        // Reports no cost of its own; the owning node reports cost for the list as a whole.
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node access to this class's private fields, so it can create state and
     * reference updaters for cached0_state_0_ and cached0_toHost__field1_.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
