/*
 * Holds one entry of a linked cache for the foreign-object toExponential specialization named
 * above. Each entry keeps its own InteropLibrary child and a link to the next entry. Both are
 * @Child fields, so the chain and its libraries belong to the node tree.
 */
package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

/**
 * Source Method: {@link NumberPrototypeBuiltins.JSNumberToExponentialNode#toExponentialForeignObject(Object, Object, Node, InlinedBranchProfile, JSToIntegerAsIntNode, InteropLibrary)}.
 */
@GeneratedBy(NumberPrototypeBuiltins.JSNumberToExponentialNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data extends Node implements SpecializationDataNode {

    /**
     * Chain of cached entries; each new entry is put in front of the head it receives.
     */
    @Child NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data next_;
    /**
     * The constructor leaves this null; whoever creates the entry must set it before use.
     */
    @Child InteropLibrary interop_;

    NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data(NumberPrototypeBuiltinsFactory$JSNumberToExponentialNodeGen$ToExponentialForeignObject0Data next_) {
        super();
        this.next_ = next_;
    }

    /**
     * Only holds data, so it reports no cost.
     */
    @Override
    public NodeCost getCost() {
        // The owning node reports the cost for the whole chain, not its entries.
        return NodeCost.NONE;
    }
}
