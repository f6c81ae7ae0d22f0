package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * One cache entry of the cached path: a library bound to one receiver kind and a link to the next
 * older entry. It holds no state field. Each entry owns its library as a child node.
 */
@GeneratedBy(PolyglotValueDispatch.InteropValue.HasIteratorNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child InteropLibrary iterators_;
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNodeGen.Cached0Data next_;

    PolyglotValueDispatchFactory$InteropValueFactory$HasIteratorNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.HasIteratorNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    /**
     * The entry reports NONE, so only the owning node's cost counts.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
