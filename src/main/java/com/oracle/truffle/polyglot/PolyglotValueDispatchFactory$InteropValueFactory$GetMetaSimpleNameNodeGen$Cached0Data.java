/*
 * Holds one per-receiver cache entry for the node that fetches a meta object's simple name.
 * Entries chain through next_, and each keeps a receiver-accepting interop library plus a
 * dispatched library for string conversion. Its private state int stores inlined profile bits, and
 * lookup_ exposes private field access for StateField.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetMetaSimpleNameNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$GetMetaSimpleNameNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry in the list, or null at the tail; new entries take the current head as this
     * value.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetMetaSimpleNameNodeGen.Cached0Data next_;
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    /**
     * Library bound to the receiver that created this entry; its accepts check decides whether a
     * later receiver may reuse the entry.
     */
    @Child InteropLibrary objects_;
    @Child InteropLibrary toString_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetMetaSimpleNameNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetMetaSimpleNameNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * A data-holding entry reports no cost of its own.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Provides a lookup with private access so that a StateField can reach cached0_state_0_.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
