/*
 * One entry in a date node's list of receiver-specialized libraries: objects_ holds the library
 * and next_ links to the entry added before it. Both are child nodes, so they are adopted into the
 * tree. The node cannot be replaced and reports no cost of its own.
 */
package com.oracle.truffle.polyglot;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(PolyglotValueDispatch.InteropValue.IsDateNode.class)
@DenyReplace
final class PolyglotValueDispatchFactory$InteropValueFactory$IsDateNodeGen$Cached0Data extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data next_;
    @Node.Child InteropLibrary objects_;

    /**
     * The caller passes the current list head, so the new entry is placed in front of the existing
     * entries.
     */
    PolyglotValueDispatchFactory$InteropValueFactory$IsDateNodeGen$Cached0Data(PolyglotValueDispatchFactory.InteropValueFactory.IsDateNodeGen.Cached0Data next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
