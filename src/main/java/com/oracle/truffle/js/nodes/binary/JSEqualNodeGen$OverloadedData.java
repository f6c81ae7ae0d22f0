/*
 * Holds the per-node data of one JSEqualNode specialization: an int state, a child reached through
 * field handles, and a JSOverloadedBinaryNode child. Being a Node, its @Child fields belong to the
 * tree, and @DenyReplace keeps the holder itself from being replaced.
 */
package com.oracle.truffle.js.nodes.binary;

import com.oracle.truffle.api.CompilerDirectives.CompilationFinal;
import com.oracle.truffle.api.dsl.DSLSupport.SpecializationDataNode;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport.UnsafeAccessedField;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.Node.Child;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(JSEqualNode.class)
@DenyReplace
final class JSEqualNodeGen$OverloadedData extends Node implements SpecializationDataNode {
    // Fields marked @UnsafeAccessedField are looked up by name through lookup_().
    @CompilationFinal @UnsafeAccessedField private int overloaded_state_0_;
    @Child @UnsafeAccessedField private Node overloaded_toBooleanNode__field1_;
    @Child JSOverloadedBinaryNode overloadedOperatorNode_;

    JSEqualNodeGen$OverloadedData() {
    }

    @Override
    public NodeCost getCost() {
        // This holder only stores specialization state, so it reports no cost of its own.
        return NodeCost.NONE;
    }

    /**
     * MethodHandles.lookup() is called here so the lookup carries this class's private access,
     * which the by-name lookup of the private fields needs.
     */
    static java.lang.invoke.MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }
}
