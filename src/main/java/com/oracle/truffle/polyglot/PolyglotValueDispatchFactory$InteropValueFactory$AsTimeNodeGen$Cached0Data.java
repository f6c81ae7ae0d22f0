/*
 * One entry of the cache list that AsTimeNodeGen walks: a node holding an InteropLibrary for the
 * receivers it accepts and a link to the next entry.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.AsTimeNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$AsTimeNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Bit 0 holds this entry's own unsupported-branch profile, written by AsTimeNodeGen through a
     * StateField.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$AsTimeNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.AsTimeNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * NONE keeps the entry out of cost reports; the owning node judges the list as a whole.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Hands AsTimeNodeGen a lookup that can reach the private cached0_state_0_ field.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
