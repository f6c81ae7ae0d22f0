/*
 * A tree node that holds read-member state in two private fields, an int of state bits and one
 * Object slot. It cannot be replaced in the tree and reports no cost of its own.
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
final class HostObjectGen$InteropLibraryExports$Cached$ReadMemberNode_ReadMemberData extends Node implements DSLSupport.SpecializationDataNode {
    /**
     * Marked for unsafe access, so other code reads and writes these fields by offset; renaming or
     * removing them breaks that access.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int readMember_state_0_;
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private Object readMemberNode__readMember_lookupInnerClass__field1_;

    HostObjectGen$InteropLibraryExports$Cached$ReadMemberNode_ReadMemberData() {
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
