/*
 * Holds one entry of the GetMetaParents receiver cache. It keeps the InteropLibrary chosen for a
 * receiver, a link to the next entry, and the state of the ToHostValueNode and branch profile that
 * run with it.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@DenyReplace
@GeneratedBy(PolyglotValueDispatch.InteropValue.GetMetaParentsNode.class)
final class PolyglotValueDispatchFactory$InteropValueFactory$GetMetaParentsNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Bits 0-1 belong to the entry's ToHostValueNode and bit 2 to its unsupported profile.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data next_;
    @Child InteropLibrary objects_;
    @CompilationFinal @UnsafeAccessedField private Object cached0_toHost__field1_;

    PolyglotValueDispatchFactory$InteropValueFactory$GetMetaParentsNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetMetaParentsNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * NONE keeps this holder from being counted as a node of its own in cost reports.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Lets the owning node's updaters reach this class's private fields.
     */
    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
