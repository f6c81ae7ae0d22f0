/*
 * One entry of a singly linked list of InteropLibrary children used by the toPrecision node named
 * in GeneratedBy for foreign receivers. The constructor places the new entry in front of the given
 * one, which is null for the first entry.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToPrecisionNode.class)
@SuppressWarnings("javadoc")
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Both fields are children so that the list and its libraries are adopted into the tree; next_
     * is null on the last entry.
     */
    @Node.Child NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data next_;
    @Node.Child InteropLibrary interop_;

    NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data(NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObject0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        // Reports NONE so that this holder adds no cost of its own.
        return NodeCost.NONE;
    }

}
