/*
 * Holds one cache entry of PutHashEntryNode's first specialization: next_ links to the older
 * entry, hashes_ holds the InteropLibrary adopted for one receiver, and the remaining fields back
 * inlined key and value conversion nodes whose bits live in cached0_state_0_.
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

/**
 * Cache entry of the first specialization, linked to the next entry.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.PutHashEntryNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$PutHashEntryNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data next_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary hashes_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toGuestKey__field1_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toGuestValue__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$PutHashEntryNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.PutHashEntryNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * The entry only stores cached data and does no work of its own, so it reports no cost.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * A lookup created inside this class can reach its private fields, which other code needs in
     * order to build field updaters for them.
     */
    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
