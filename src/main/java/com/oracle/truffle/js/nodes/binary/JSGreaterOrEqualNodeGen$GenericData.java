package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToPrimitiveNode;
import com.oracle.truffle.js.nodes.cast.JSToStringOrNumberNode;

/**
 * Holds the five cached nodes doGeneric uses. They are set before publication through
 * generic_cache, so any reader that sees this holder sees all five.
 */
@GeneratedBy(JSGreaterOrEqualNode.class)
@DenyReplace
final class JSGreaterOrEqualNodeGen$GenericData extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child JSToStringOrNumberNode toStringOrNumber1_;
    @Node.Child JSToPrimitiveNode toPrimitive1_;
    @Node.Child JSToStringOrNumberNode toStringOrNumber2_;
    @Node.Child JSToPrimitiveNode toPrimitive2_;
    @Node.Child JSGreaterOrEqualNode greaterOrEqualNode_;

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }
}
