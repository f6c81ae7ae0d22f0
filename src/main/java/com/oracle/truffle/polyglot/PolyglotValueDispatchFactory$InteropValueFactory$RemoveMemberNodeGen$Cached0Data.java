/*
 * Holds one entry in a singly linked cache list used for member removal. It keeps an
 * InteropLibrary in objects_, a link to an older entry, and a private state int. lookup_ hands out
 * a lookup with private access to this class, so other code in the package can reach that int.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.RemoveMemberNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$RemoveMemberNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.RemoveMemberNodeGen.Cached0Data next_;

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$RemoveMemberNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.RemoveMemberNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * Reports NONE, so this holder adds no cost of its own to node-cost statistics.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
