package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

/**
 * Inlined form: its state lives in two fields of the passed thisNode_, because the two decode
 * sub-nodes need 21 bits each.
 */
@GeneratedBy(TStringInternalNodes.RegionEqualsNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$RegionEqualsNodeGen$Inlined extends TStringInternalNodes.RegionEqualsNode {
    private final InlineSupport.StateField state_0_;

    private final InlineSupport.StateField state_1_;

    private final TruffleStringIterator.InternalNextNode decodeNextNodeA;

    private final TruffleStringIterator.InternalNextNode decodeNextNodeB;

    TStringInternalNodesFactory$RegionEqualsNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        assert inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.RegionEqualsNode.class);
        // state_0_ uses bits 0-1 to mark direct and decode and bits 2-22 for decodeNextNodeA. All
        // 21 bits of state_1_ belong to decodeNextNodeB, since 2 + 21 + 21 = 44 bits would not fit
        // in one int.
        state_0_ = inlineTarget.getState(0, 23);
        state_1_ = inlineTarget.getState(1, 21);
        decodeNextNodeA = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_0_.subUpdater(2, 21)));
        decodeNextNodeB = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineSupport.InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_1_.subUpdater(0, 21)));
    }

    @Override
    boolean execute(Node thisNode_, AbstractTruffleString a, Object arrayA, int codeRangeA, int offsetA, AbstractTruffleString b, Object arrayB, int codeRangeB, int offsetB, int length, TruffleString.Encoding encoding) {
        int state_0 = state_0_.get(thisNode_);
        if ((state_0 & 0b11) != 0 /* is-active direct(AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding) || decode(Node, AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding, InternalNextNode, InternalNextNode) */) {
            // The two guards are exact complements, so for any pair of code ranges exactly one
            // specialization applies.
            if ((state_0 & 0b1) != 0 /* is-state_0 direct(AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding) */ && (TStringGuards.isFixedWidth(codeRangeA, codeRangeB))) {
                return direct(a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 decode(Node, AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding, InternalNextNode, InternalNextNode) */ && !(TStringGuards.isFixedWidth(codeRangeA, codeRangeB))) {
                // Both fields are validated because the decode sub-nodes keep state in both.
                assert InlineSupport.validate(thisNode_, state_0_, state_1_);
                return TStringInternalNodes.RegionEqualsNode.decode(thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding, decodeNextNodeA, decodeNextNodeB);
            }
        }
        // On a miss, compiled code is invalidated before the state bits are widened.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
    }

    private boolean executeAndSpecialize(Node thisNode_, AbstractTruffleString a, Object arrayA, int codeRangeA, int offsetA, AbstractTruffleString b, Object arrayB, int codeRangeB, int offsetB, int length, TruffleString.Encoding encoding) {
        int state_0 = state_0_.get(thisNode_);
        if (TStringGuards.isFixedWidth(codeRangeA, codeRangeB)) {
            state_0_.set(thisNode_, state_0 | 0b1 /* is-state_0 direct(AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding) */);
            return direct(a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
        }
        if (!(TStringGuards.isFixedWidth(codeRangeA, codeRangeB))) {
            state_0_.set(thisNode_, state_0 | 0b10 /* is-state_0 decode(Node, AbstractTruffleString, Object, int, int, AbstractTruffleString, Object, int, int, int, Encoding, InternalNextNode, InternalNextNode) */);
            assert InlineSupport.validate(thisNode_, state_0_, state_1_);
            return TStringInternalNodes.RegionEqualsNode.decode(thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding, decodeNextNodeA, decodeNextNodeB);
        }
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null, null, null, null }, thisNode_, a, arrayA, codeRangeA, offsetA, b, arrayB, codeRangeB, offsetB, length, encoding);
    }

    @Override
    public boolean isAdoptable() {
        // Not adoptable: thisNode_ supplies the storage, and this object is never a child.
        return false;
    }

}
