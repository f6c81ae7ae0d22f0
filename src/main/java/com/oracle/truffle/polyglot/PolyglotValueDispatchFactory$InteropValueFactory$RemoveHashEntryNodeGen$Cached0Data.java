/*
 * Holds one entry in a singly linked cache list used when removing a hash entry. Each entry has an
 * InteropLibrary for the receivers it accepts, a link to an older entry, and private state that
 * the owning node reaches through lookup_. The state int packs bits for an inlined guest-key
 * conversion and two branch profiles, and cached0_toGuestKey__field1_ is that conversion's object
 * slot.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.RemoveHashEntryNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$RemoveHashEntryNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Older entry in the list; null ends the list.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data next_;

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int cached0_state_0_;
    @Node.Child InteropLibrary hashes_;
    // PolyglotLanguageContext.ToGuestValueNode
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object cached0_toGuestKey__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$RemoveHashEntryNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.RemoveHashEntryNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the owning node a lookup with private access to this class, so it can build updaters
     * for the two private fields.
     */
    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
