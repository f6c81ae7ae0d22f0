/*
 * A tree node that holds write-member state in two private fields, an int of state bits and one
 * child node slot. It cannot be replaced in the tree and reports no cost of its own.
 */
package com.oracle.truffle.host;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.DSLSupport;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

import java.lang.invoke.MethodHandles;

@GeneratedBy(HostObject.class)
@SuppressWarnings("javadoc")
@DenyReplace
final class HostObjectGen$InteropLibraryExports$Cached$WriteMemberNode_WriteMemberData extends Node implements DSLSupport.SpecializationDataNode {
    /**
     * Marked for unsafe access, so other code reads and writes these fields by offset; renaming or
     * removing them breaks that access.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int writeMember_state_0_;
    /**
     * Because the field is marked Child, a node stored here becomes part of the tree under this
     * node.
     */
    @Node.Child @InlineSupport.UnsafeAccessedField private Node writeMemberNode__writeMember_writeField__field1_;

    HostObjectGen$InteropLibraryExports$Cached$WriteMemberNode_WriteMemberData() {
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.NONE;
    }

    /**
     * The lookup is created inside this class, so it can reach the private fields above; this is
     * how the inlining support finds them.
     */
    static MethodHandles.Lookup lookup_() {
        return MethodHandles.lookup();
    }

}
