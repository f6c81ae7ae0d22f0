/*
 * Holds one cached receiver kind for the short buffer write node: the interop library that accepts
 * it, the entry's own profile bits, and a link to older entries. The node builds each entry with
 * the current head as next_ and fills its library before swapping it in as the new head, so
 * readers only ever reach complete entries.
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

/**
 * One entry of a receiver cache chain. next_ links to the entry that was the head before this one
 * was added.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.WriteBufferShortNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferShortNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    @Child PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferShortNodeGen.Cached0Data next_;
    /**
     * This entry's three branch profile bits, updated through a StateField built from lookup_().
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    /**
     * Set once, before the entry is published. Its accepts check decides whether a receiver is
     * written through this entry.
     */
    @Child InteropLibrary buffers_;

    PolyglotValueDispatchFactory$InteropValueFactory$WriteBufferShortNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.WriteBufferShortNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // The entry reports no cost of its own, so only the owning node's state decides the cost
        // it shows.
        return NodeCost.NONE;
    }

    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
