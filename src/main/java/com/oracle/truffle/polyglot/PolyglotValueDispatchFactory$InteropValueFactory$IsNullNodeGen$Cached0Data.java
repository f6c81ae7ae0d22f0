/*
 * One link in a node's chain of cached libraries; @DenyReplace keeps it from being replaced, and
 * its NONE cost leaves it out of cost reports.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsNullNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsNullNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Older entry, tried after this one; null at the end of the chain.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data next_;
    /**
     * Set once after the entry is created and before it is published.
     */
    @Node.Child InteropLibrary values_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsNullNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsNullNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
