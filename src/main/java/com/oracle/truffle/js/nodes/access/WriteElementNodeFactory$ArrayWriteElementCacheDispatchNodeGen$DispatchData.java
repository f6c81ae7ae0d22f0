/*
 * Holds one entry of the array-type dispatch cache: a ScriptArray type, the handler node built for
 * it, and a link to the next entry. Entries form a singly linked list that lookups walk, comparing
 * types by reference.
 */
package com.oracle.truffle.js.nodes.access;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.runtime.array.ScriptArray;

@GeneratedBy(WriteElementNode.ArrayWriteElementCacheDispatchNode.class)
@DenyReplace
final class WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData extends Node implements SpecializationDataNode {

    /**
     * Older entry. New entries are pushed at the head, so the list runs newest to oldest and ends
     * in null.
     */
    @Child WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData next_;
    /**
     * Set once, before the entry is published by compare-and-set, and compared with == against the
     * incoming type.
     */
    @CompilationFinal ScriptArray cachedArrayType_;
    @Child WriteElementNode.ArrayWriteElementCacheNode handler_;

    WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData(
                    WriteElementNodeFactory$ArrayWriteElementCacheDispatchNodeGen$DispatchData next_) {
        this.next_ = next_;
    }

    /**
     * Reports NONE so that an entry adds no cost of its own.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}
