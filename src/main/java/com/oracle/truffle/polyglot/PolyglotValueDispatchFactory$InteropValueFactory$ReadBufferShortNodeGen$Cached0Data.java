/*
 * Serves as one link in the cache chain of the short-buffer read node, pairing an InteropLibrary
 * child with the state bits and reference slot used by that entry's inlined members. Entries are
 * built with their successor and point to it, so they form a singly linked list ending in null.
 * DenyReplace stops node rewriting from swapping an entry out, and lookup_ lets updaters outside
 * this class reach its private fields.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.ReadBufferShortNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferShortNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next older entry, or null at the end of the chain.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferShortNodeGen.Cached0Data next_;
    /**
     * Accessed only through updaters, which pack the state of several inlined members into this
     * one int.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child InteropLibrary buffers_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$ReadBufferShortNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ReadBufferShortNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * NONE keeps the entry from adding to the cost reported by its owning node.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Lookup with private access, needed for the field updaters to reach cached0_state_0_ and
     * cached0_toHost__field1_.
     */
    static MethodHandles.Lookup lookup_() { return MethodHandles.lookup(); }
}
