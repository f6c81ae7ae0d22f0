/*
 * Answers whether one named flag is set on a compiled regex object, in a form that keeps all its
 * state in fields of a host node. The constructor splits the host's seven state bits between two
 * inlined read nodes and hands each of them its reference fields. execute then passes the host
 * node and both read nodes to the static get helper.
 */
package com.oracle.truffle.js.runtime.util;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.InlineSupport.ReferenceField;
import com.oracle.truffle.api.dsl.InlineSupport.StateField;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode.class)
@SuppressWarnings("unused")
@DenyReplace
final class TRegexUtilFactory$TRegexCompiledRegexSingleFlagAccessorNodeGen$Inlined extends TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode {

    private final StateField state_0_;
    private final ReferenceField<Node> readFlagsObjectNode__field1_;
    private final ReferenceField<Node> readFlagNode__field1_;
    private final ReferenceField<Node> readFlagNode__field2_;

    private final TRegexUtil.InteropReadMemberNode readFlagsObjectNode_;
    private final TRegexUtil.InteropReadBooleanMemberNode readFlagNode_;

    TRegexUtilFactory$TRegexCompiledRegexSingleFlagAccessorNodeGen$Inlined(InlineTarget inlineTarget) {
        // Only holds if the target describes this accessor type.
        assert inlineTarget.getTargetClass().isAssignableFrom(TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode.class);
        // Bits 0 and 1 go to the flags-object read, and bits 2 to 6 go to the boolean flag read.
        state_0_ = inlineTarget.getState(0, 7);
        readFlagsObjectNode__field1_ = inlineTarget.getReference(1, Node.class);
        readFlagNode__field1_ = inlineTarget.getReference(2, Node.class);
        readFlagNode__field2_ = inlineTarget.getReference(3, Node.class);
        readFlagsObjectNode_ = TRegexUtilFactory.InteropReadMemberNodeGen.inline(InlineTarget.create(TRegexUtil.InteropReadMemberNode.class, state_0_.subUpdater(0, 2), readFlagsObjectNode__field1_));
        readFlagNode_ = TRegexUtilFactory.InteropReadBooleanMemberNodeGen.inline(InlineTarget.create(TRegexUtil.InteropReadBooleanMemberNode.class, state_0_.subUpdater(2, 5), readFlagNode__field1_, readFlagNode__field2_));
    }

    @Override
    public boolean execute(Node dslNode, Object receiver, String flag) {
        // Assertion-only check that dslNode really owns the state and reference fields, since
        // reading them from the wrong node would corrupt its state.
        assert InlineSupport.validate(dslNode, state_0_, readFlagsObjectNode__field1_, state_0_, readFlagNode__field1_, readFlagNode__field2_);
        return TRegexUtil.TRegexCompiledRegexSingleFlagAccessorNode.get(dslNode, receiver, flag, readFlagsObjectNode_, readFlagNode_);
    }

    /**
     * Not adoptable, because this object carries no state of its own; its state lives in the
     * dslNode passed to execute.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
