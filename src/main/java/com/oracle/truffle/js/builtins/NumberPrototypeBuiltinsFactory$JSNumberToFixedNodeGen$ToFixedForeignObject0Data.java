package com.oracle.truffle.js.builtins;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.interop.InteropLibrary;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(NumberPrototypeBuiltins.JSNumberToFixedNode.class)
@DenyReplace
final class NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data extends Node implements SpecializationDataNode {

    /**
     * Forms a chain with earlier cached entries; a new entry points at the previous head.
     */
    @Child NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data next_;
    @Child InteropLibrary interop_;

    NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data(NumberPrototypeBuiltinsFactory$JSNumberToFixedNodeGen$ToFixedForeignObject0Data next_) {
        super();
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
