/*
 * Computes a string's precise code range through the inlined node form. Its imprecise profile,
 * indexable conversion and attribute calculation keep their state in 25 bits of the caller's node.
 * execute hands the owner node and these three helpers to GetPreciseCodeRangeNode.get.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.GetPreciseCodeRangeNode.class)
@DenyReplace
final class TStringInternalNodesFactory$GetPreciseCodeRangeNodeGen$Inlined extends TStringInternalNodes.GetPreciseCodeRangeNode {

    /**
     * The 25 bits split into 0-1 for the imprecise profile, 2-8 for the conversion and 9-24 for
     * the attribute calculation.
     */
    private final InlineSupport.StateField state_0_;
    private final InlinedConditionProfile impreciseProfile_;
    private final TruffleString.ToIndexableNode toIndexableNode_;
    private final TStringInternalNodes.CalcStringAttributesNode calcStringAttributesNode_;

    private static final boolean $assertionsOff = !TStringInternalNodesFactory.class.desiredAssertionStatus();

    TStringInternalNodesFactory$GetPreciseCodeRangeNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        // Under assertions, refuses a target whose expected class cannot hold this node type's bit
        // layout.
        if (!$assertionsOff && !inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.GetPreciseCodeRangeNode.class)) {
            throw new AssertionError();
        }
        this.state_0_ = inlineTarget.getState(0, 25);
        this.impreciseProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(0, 2)));
        this.toIndexableNode_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, state_0_.subUpdater(2, 7)));
        this.calcStringAttributesNode_ = TStringInternalNodesFactory.CalcStringAttributesNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.CalcStringAttributesNode.class, state_0_.subUpdater(9, 16)));
    }

    @Override
    int execute(Node node, AbstractTruffleString string, TruffleString.Encoding encoding) {
        // Validates that the owner node carries this state field before the helpers touch it.
        if (!$assertionsOff && !InlineSupport.validate(node, state_0_, state_0_, state_0_)) {
            throw new AssertionError();
        }
        return TStringInternalNodes.GetPreciseCodeRangeNode.get(node, string, encoding, impreciseProfile_, toIndexableNode_, calcStringAttributesNode_);
    }

    @Override
    public boolean isAdoptable() {
        // Returns false, so the instance never becomes a child; its state is stored on the node
        // argument.
        return false;
    }
}
