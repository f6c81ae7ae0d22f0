/*
 * One entry in a duration node's list of receiver-specialized libraries: objects_ holds the
 * library and next_ links to the entry added earlier. Both fields are child nodes, so they are
 * adopted with the entry. The node cannot be replaced and reports no cost.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsDurationNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsDurationNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsDurationNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    /**
     * The caller passes the current head, so the entry is placed in front of the list.
     */
    PolyglotValueDispatchFactory$InteropValueFactory$IsDurationNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsDurationNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
