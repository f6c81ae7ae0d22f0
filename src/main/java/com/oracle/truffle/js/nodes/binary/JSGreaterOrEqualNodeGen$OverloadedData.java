package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

/**
 * Holds doOverloaded's operator node plus the bits and child of the inlined to-boolean node.
 */
@GeneratedBy(JSGreaterOrEqualNode.class)
@DenyReplace
final class JSGreaterOrEqualNodeGen$OverloadedData extends Node implements DSLSupport.SpecializationDataNode {

    @Node.Child JSOverloadedBinaryNode overloadedOperatorNode_;
    @InlineSupport.UnsafeAccessedField @CompilerDirectives.CompilationFinal private int overloaded_state_0_;
    @InlineSupport.UnsafeAccessedField @Node.Child private Node overloaded_toBooleanNode__field1_;

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * Gives the outer class access to the private fields above for its inline field handles.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
