/*
 * Holds one entry of the cached-library list used for removing array elements: an InteropLibrary
 * for some receivers, a link to the next entry, and state bits for its inlined profiles.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.RemoveArrayElementNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$RemoveArrayElementNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Child link so every entry in the chain is adopted into the tree.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data next_;
    /**
     * Bits 0 and 1 hold state for the two inlined branch profiles of this entry.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary arrays_;

    PolyglotValueDispatchFactory$InteropValueFactory$RemoveArrayElementNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.RemoveArrayElementNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // Reports no cost of its own; the owning node's getCost counts entries.
        return NodeCost.NONE;
    }

    /**
     * Lets the owning node build a StateField on the private cached0_state_0_ field.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
