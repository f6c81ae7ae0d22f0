/*
 * Holds one cached entry for the toFixed foreign-object path. JSNumberToFixedNodeGen creates it
 * with the current head and inserts it. It then fills interop_ and only after that publishes the
 * entry as the new head by compare-and-set.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * One cached entry per accepted foreign value kind. Entries form a singly linked list, newest
 * first, with at most 5 entries, and each entry owns its InteropLibrary.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToFixedNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data extends Node implements SpecializationDataNode {

    /**
     * Forms a chain with earlier cached entries; a new entry points at the previous head.
     */
    @Child NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data next_;
    /**
     * Set through insert on this entry, so the library is adopted under it. It is filled in before
     * the entry is published.
     */
    @Child InteropLibrary interop_;

    /**
     * The next entry is adopted as a child, so the whole list stays part of the node tree.
     */
    NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data(NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data next_) {
        super();
        // null when the list was empty, so this entry becomes the tail.
        this.next_ = next_;
    }

    /**
     * Reports no cost because it only holds data.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
