/*
 * Holds one entry of a linked cache for the toExponentialForeignObjectUndefined specialization
 * named above. The entry is pure data: a next_ link and an InteropLibrary child. Both are @Child
 * fields, so the chain and its libraries belong to the node tree.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * Source Method: {@link NumberPrototypeBuiltins.JSNumberToExponentialNode#toExponentialForeignObjectUndefined(Object, Object, InteropLibrary)}.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToExponentialNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data extends Node implements SpecializationDataNode {

    /**
     * Cached entries form a chain; the constructor links the new entry ahead of the existing head.
     */
    @Child NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data next_;
    /**
     * Each entry keeps its own interop library child, cached for receivers that its accepts()
     * admits. It is never null once the entry is published.
     */
    @Child InteropLibrary interop_;

    /**
     * Takes the current chain head, so the new entry becomes the head once the compare-and-set
     * succeeds.
     */
    NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data(NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObjectUndefined0Data next_) {
        super();
        // next_ is null when the chain was empty, which makes this entry the tail.
        this.next_ = next_;
    }

    /**
     * NONE, as the entry only stores data and the owning node reports the cost.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
