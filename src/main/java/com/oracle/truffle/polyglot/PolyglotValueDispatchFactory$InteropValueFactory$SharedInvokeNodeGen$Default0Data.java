/*
 * Holds one cached specialization entry for the shared invoke node: a node in a singly linked
 * chain with its own InteropLibrary child, a state word, and a field for an inlined ToHostValue
 * conversion. The private fields are reached through the lookup handle, not through direct access.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.SharedInvokeNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$SharedInvokeNodeGen$Default0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * As a child, the rest of the chain is adopted into the same node tree.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data next_;
    /**
     * This is per-entry state for the inlined nodes, reached by field accessors rather than read
     * directly.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int default0_state_0_;
    @Node.Child InteropLibrary objects_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object default0_toHostValue__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$SharedInvokeNodeGen$Default0Data(PolyglotValueDispatchFactory.InteropValueFactory.SharedInvokeNodeGen.Default0Data next_) {
        this.next_ = next_;
    }

    /**
     * Reports no cost of its own, since the entry only holds data for the specialization.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives field accessors access to this class's private fields.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
