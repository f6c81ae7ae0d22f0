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
 * One entry of the receiver cache: its library node, a link to the older entry, and its own
 * profile state.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.AsInstantNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$AsInstantNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry, or null at the end of the list.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data next_;
    // accessed by name through the state updater of the node class
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$AsInstantNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.AsInstantNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    /**
     * Entries report NONE so they add nothing to the cost.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node private access to cached0_state_0_ by name. Renaming that field breaks the
     * updater when the node class is initialized.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
