/*
 * One link of the meta-instance check's entry list: objects_ holds a receiver-specific
 * InteropLibrary, next_ points to the entry that was head before it, and the two private fields
 * hold the owner's inlined ToGuestValueNode and branch profile data for this entry.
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

// IsMetaInstanceNode
@GeneratedBy(PolyglotValueDispatch.InteropValue.IsMetaInstanceNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsMetaInstanceNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Bits 0 to 2 belong to the inlined ToGuestValueNode and bit 3 to the unsupported branch
     * profile, per the owner's sub-updaters.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data next_;
    @Child InteropLibrary objects_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toGuest__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsMetaInstanceNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsMetaInstanceNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    /**
     * Gives the owner a lookup that can reach this class's private fields when it builds its field
     * updaters.
     */
    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return java.lang.invoke.MethodHandles.lookup();
    }

    @Override
    public com.oracle.truffle.api.nodes.NodeCost getCost() {
        return com.oracle.truffle.api.nodes.NodeCost.NONE;
    }

}
