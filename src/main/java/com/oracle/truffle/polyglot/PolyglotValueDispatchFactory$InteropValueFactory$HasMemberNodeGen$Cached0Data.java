/*
 * One link in a node's list of cached interop libraries: it owns one library as a child and points
 * to the entry added before it.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.HasMemberNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$HasMemberNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Child PolyglotValueDispatchFactory.InteropValueFactory.HasMemberNodeGen.Cached0Data next_;
    /**
     * Used only for guest objects this library accepts.
     */
    @Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$HasMemberNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.HasMemberNodeGen.Cached0Data next) {
        this.next_ = next;
    }

    /**
     * NONE keeps list entries out of the owning node's cost.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
