/*
 * One entry of the GetHashSizeNodeGen chain: an InteropLibrary that accepts some receivers, a
 * private int whose bit 0 backs a per-entry branch profile, and a link to the older entry. New
 * entries are prepended to the chain by compareAndSet and, being Nodes, are adopted into the tree
 * through insert.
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

@GeneratedBy(PolyglotValueDispatch.InteropValue.GetHashSizeNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$GetHashSizeNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Older entry, or null at the end of the chain.
     */
    @Child PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data next_;
    /**
     * Written only through the StateField built from lookup_(); since each entry has its own copy,
     * the profile bit is kept per library.
     */
    @CompilationFinal @UnsafeAccessedField private int cached0_state_0_;
    /**
     * Assigned right after construction and before the entry is published, so a chain reader never
     * sees it null.
     */
    @Child InteropLibrary hashes_;

    /**
     * next_ is the chain head that was read before the compareAndSet publishing this entry.
     */
    PolyglotValueDispatchFactory$InteropValueFactory$GetHashSizeNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen.Cached0Data next_) {

        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * This lookup lets PolyglotValueDispatchFactory.InteropValueFactory.GetHashSizeNodeGen create a StateField on the private cached0_state_0_
     * field, which its own lookup cannot reach.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
