/*
 * One entry of a singly linked list of InteropLibrary children used by the toPrecision node named
 * in GeneratedBy for its foreign-receiver, undefined-precision path. The constructor places the
 * new entry in front of the given one, which is null for the first.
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
final class NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data extends Node implements DSLSupport.SpecializationDataNode {

    /**
     * Both fields are children so that the chain and its libraries are adopted into the tree;
     * next_ is null at the tail.
     */
    @Node.Child NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data next_;
    @Node.Child InteropLibrary interop_;

    NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data(NumberPrototypeBuiltinsFactory$JSNumberToPrecisionNodeGen$ToPrecisionForeignObjectUndefined0Data next) {
        this.next_ = next;
    }

    @Override
    public NodeCost getCost() {
        // Reports NONE so that this holder contributes no cost of its own.
        return NodeCost.NONE;
    }

}
