/*
 * Holds one entry in the cached mode's list for the hash-value-or-default node. Each entry carries
 * a link to the next entry, an InteropLibrary for the receivers it accepts, and the state and
 * reference slots of its inlined to-guest key, to-guest default value and to-host helpers. The
 * owning node reaches these private slots through field updaters built from lookup_.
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
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashValueOrDefaultNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueOrDefaultNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next entry in the list, or null at the tail; it is a child so the whole chain stays adopted.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data next_;
    /**
     * These slots are read and written only by the owning node's inlined helpers, through
     * updaters, never directly here.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child InteropLibrary hashes_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toGuestKey__field1_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toGuestDefaultValue__field1_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueOrDefaultNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueOrDefaultNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // Reports no cost of its own, so cost summaries count only the owning node.
        return NodeCost.NONE;
    }

    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
