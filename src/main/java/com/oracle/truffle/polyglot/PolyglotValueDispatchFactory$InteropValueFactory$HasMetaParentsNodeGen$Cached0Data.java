/*
 * Holds one entry in the receiver cache of the has-meta-parents node: an interop library bound to
 * one receiver, plus a link to the entry added before it. The entries form a singly linked list
 * whose head the owning node swaps in when it sees a receiver no existing library accepts.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasMetaParentsNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$HasMetaParentsNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {
    /**
     * Link to the entry that was the list head when this one was made, or null for the first
     * entry; new entries are always put in front.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data next_;
    /**
     * Backing bits for the per-entry branch profile; bit 0 is claimed by the owning node's
     * INLINED_CACHED0_UNSUPPORTED_ profile through a one-bit sub-updater.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    /**
     * Library made for the receiver that caused this entry; the owning node reuses the entry only
     * for receivers this library accepts.
     */
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$HasMetaParentsNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.HasMetaParentsNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node's StateField access to the private cached0_state_0_ field from outside
     * this class.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
