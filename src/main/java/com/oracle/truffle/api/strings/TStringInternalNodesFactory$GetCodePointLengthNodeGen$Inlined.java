/*
 * Computes a string's code point length through the inlined node form. Its helpers do not live in
 * child fields. Their state sits in 25 bits of one state field on the caller's node. The
 * constructor cuts that field into three non-overlapping slices, one for each helper. Each execute
 * call passes the owner node and the three helpers to GetCodePointLengthNode.get.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.GetCodePointLengthNode.class)
@DenyReplace
final class TStringInternalNodesFactory$GetCodePointLengthNodeGen$Inlined extends TStringInternalNodes.GetCodePointLengthNode {

    /**
     * Holds the 25 bits. Bits 0-1 are for the miss profile, bits 2-8 for the indexable conversion
     * and bits 9-24 for the attribute calculation.
     */
    private final InlineSupport.StateField state_0_;
    private final InlinedConditionProfile cacheMissProfile_;
    private final TruffleString.ToIndexableNode toIndexableNode_;
    private final TStringInternalNodes.CalcStringAttributesNode calcStringAttributesNode_;

    private static final boolean $assertionsOff = !TStringInternalNodesFactory.class.desiredAssertionStatus();

    TStringInternalNodesFactory$GetCodePointLengthNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        // With assertions enabled, a target whose class cannot accept this node type is rejected,
        // because the bit layout would not match.
        if (!$assertionsOff && !inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.GetCodePointLengthNode.class)) {
            throw new AssertionError();
        }
        this.state_0_ = inlineTarget.getState(0, 25);
        this.cacheMissProfile_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(0, 2)));
        this.toIndexableNode_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, state_0_.subUpdater(2, 7)));
        this.calcStringAttributesNode_ = TStringInternalNodesFactory.CalcStringAttributesNodeGen.inline(InlineSupport.InlineTarget.create(TStringInternalNodes.CalcStringAttributesNode.class, state_0_.subUpdater(9, 16)));
    }

    @Override
    int execute(Node node, AbstractTruffleString string, TruffleString.Encoding encoding) {
        // Checks that the owner node really carries the state field before any helper reads or
        // writes bits on it.
        if (!$assertionsOff && !InlineSupport.validate(node, state_0_, state_0_, state_0_)) {
            throw new AssertionError();
        }
        return TStringInternalNodes.GetCodePointLengthNode.get(node, string, encoding, cacheMissProfile_, toIndexableNode_, calcStringAttributesNode_);
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so it never joins a parent's child list, since all mutable state lives on
        // the passed node.
        return false;
    }
}
