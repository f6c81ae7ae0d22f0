/*
 * Entry in the singly linked cache list of the type-cache dispatch node: it holds one guarded
 * handler together with the link to the next entry. Both are adopted child nodes, so they sit
 * inside the node tree. New entries are prepended, so next_ always points to older entries.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(WriteElementNode.WriteElementTypeCacheDispatchNode.class)
@DenyReplace
final class WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData next_;
    @Node.Child WriteElementNode.GuardedWriteElementTypeCacheNode otherHandler_;

    WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData(WriteElementNodeFactory$WriteElementTypeCacheDispatchNodeGen$OtherData next_) {
        this.next_ = next_;
    }

    @Override
    public NodeCost getCost() {
        // The entry reports NONE so that it adds nothing to cost by itself; the owning dispatch
        // node decides its cost from the list length.
        return NodeCost.NONE;
    }
}
