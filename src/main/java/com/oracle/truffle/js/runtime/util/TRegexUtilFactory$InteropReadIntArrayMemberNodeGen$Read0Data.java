/*
 * One entry in the per-receiver chain: a node that holds the receiver library that accepted a
 * given object, a dispatched array library, and the inlined state and child reference of that
 * entry's coerce node. Entries link through next_ with the newest first, and executeAndSpecialize
 * creates them.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TRegexUtil.InteropReadIntArrayMemberNode.class)
@DenyReplace
final class TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Read0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data next_;
    /**
     * Three state bits used by the read0 coerce node through its sub-updater; CompilationFinal
     * lets compiled code fold them.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int read0_state_0_;
    @Node.Child @InlineSupport.UnsafeAccessedField private Node read0_coerceNode__field1_;
    @Node.Child InteropLibrary objs_;
    @Node.Child InteropLibrary arrays_;

    TRegexUtilFactory$InteropReadIntArrayMemberNodeGen$Read0Data(TRegexUtilFactory.InteropReadIntArrayMemberNodeGen.Read0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // NONE because an entry is only cache storage under the node that owns the chain.
        return NodeCost.NONE;
    }

    /**
     * Gives access to this class's private fields so field handles can be built for the coerce
     * node's state and reference.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
