/*
 * Holds one entry of a hash-value lookup cache: an InteropLibrary child for the receivers it
 * accepts, a link to the next entry, and a private int state plus two reference slots that the
 * owning node reaches through updaters built from lookup_().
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashValueNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next, older entry in the list; null marks the end.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data next_;
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child InteropLibrary hashes_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toGuestKey__field1_;
    /**
     * Like the other unsafe-accessed fields, this one is never read in this class; its owner
     * writes it through a reference updater.
     */
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetHashValueNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetHashValueNodeGen.Cached0Data next_) {

        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // The entry reports no cost of its own.
        return NodeCost.NONE;
    }

    /**
     * This lookup lets the generated node class create field accessors for this class's private
     * fields.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
