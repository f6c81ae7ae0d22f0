/*
 * One link in a singly linked chain of cached read handlers held for a type-cache dispatch node.
 * next_ is given at construction, so a new link is put in front of an existing chain and null ends
 * it. Both references are Child so the whole chain is adopted into the tree, and DenyReplace keeps
 * the link itself from being replaced.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

/** Linked cache entry holding one handler for {@link ReadElementNode.ReadElementTypeCacheDispatchNode}. */
@GeneratedBy(ReadElementNode.ReadElementTypeCacheDispatchNode.class)
@DenyReplace
final class ReadElementNodeFactory$ReadElementTypeCacheDispatchNodeGen$OtherData extends Node implements DSLSupport.SpecializationDataNode {

    @Child ReadElementNodeFactory.ReadElementTypeCacheDispatchNodeGen.OtherData next_;
    /**
     * Left null by the constructor and set after the link is created.
     */
    @Child ReadElementNode.GuardedReadElementTypeCacheNode otherHandler_;

    ReadElementNodeFactory$ReadElementTypeCacheDispatchNodeGen$OtherData(ReadElementNodeFactory.ReadElementTypeCacheDispatchNodeGen.OtherData next_) {
        this.next_ = next_;
    }

    /**
     * NONE keeps the link from counting as a node of its own in cost reports.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
