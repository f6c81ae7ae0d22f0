/*
 * Holds the two children the generic case uses, a numeric conversion node and a nested
 * JSComplementNode, so the owning node publishes both with one field write; it reports no cost of
 * its own.
 */
package com.oracle.truffle.js.nodes.unary;

import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.js.nodes.cast.JSToNumericNode;

@GeneratedBy(JSComplementNode.class)
@DenyReplace
final class JSComplementNodeGen$GenericData extends Node implements SpecializationDataNode {

    @Child JSToNumericNode toNumericNode_;
    @Child JSComplementNode recursive_;

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

}
