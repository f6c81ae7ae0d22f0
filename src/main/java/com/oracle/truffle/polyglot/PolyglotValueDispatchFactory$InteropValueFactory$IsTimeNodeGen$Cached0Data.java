/*
 * Holds one entry of a node's library chain; @DenyReplace forbids replacing it, and its NONE cost
 * keeps it from counting toward cost reports.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsTimeNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsTimeNodeGen$Cached0Data extends Node implements SpecializationDataNode {

    /**
     * Next, older entry to try; null ends the chain.
     */
    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data next_;
    /**
     * Assigned once after creation, before the entry is published by compare-and-set.
     */
    @Node.Child InteropLibrary objects_;

    PolyglotValueDispatchFactory$InteropValueFactory$IsTimeNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsTimeNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
