/*
 * Forms one entry of a singly linked cache list: each entry holds an interop library for receivers
 * it accepts, a link to the next, older entry, and its own int state for a branch profile.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodHandles.Lookup;

@SuppressWarnings("unused")
@GeneratedBy(PolyglotValueDispatch.InteropValue.ThrowExceptionNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$ThrowExceptionNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Marked as a child so older entries further down the list stay adopted under the newer one.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data next_;
    /**
     * Private, so it is written through a field accessor built from lookup_ rather than directly.
     */
    @CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$ThrowExceptionNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.ThrowExceptionNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    /**
     * Reports NONE so the entry is not counted as a node of its own; the owning node's getCost
     * judges the whole list.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node's field accessors access to this class's private fields.
     */
    static Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
