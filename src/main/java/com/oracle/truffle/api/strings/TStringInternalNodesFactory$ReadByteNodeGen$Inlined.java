/*
 * Dispatches a ReadByteNode call by encoding to doUTF16, doUTF32 or doRest. Each specialization it
 * has run is recorded as a bit in a state field stored on the owning node thisNode_, not in this
 * object. execute takes a fast path when a recorded bit's guard holds. On a miss it leaves
 * compiled code, and executeAndSpecialize sets the bit of the first matching guard and runs that
 * specialization. Bits are only ever set, so the node widens over time and never narrows.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.ReadByteNode.class)
@DenyReplace
final  class TStringInternalNodesFactory$ReadByteNodeGen$Inlined extends TStringInternalNodes.ReadByteNode {
    /**
     * Seven bits in all: bits 0-2 flag doUTF16, doUTF32 and doRest, bits 3-4 belong to stride0 and
     * bits 5-6 to utf32Stride1Profile.
     */
    private final InlineSupport.StateField state_0_;

    /**
     * Passed to both doUTF16 and doUTF32, so the two specializations share one profile.
     */
    private final InlinedConditionProfile stride0;

    private final InlinedConditionProfile utf32Stride1Profile;

    TStringInternalNodesFactory$ReadByteNodeGen$Inlined(InlineSupport.InlineTarget inlineTarget) {
        assert inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.ReadByteNode.class);
        state_0_ = inlineTarget.getState(0, 7);
        // The two profiles get separate sub-ranges above the three flag bits; overlapping ranges
        // would let profile updates flip specialization flags.
        stride0 = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(3, 2)));
        utf32Stride1Profile = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(5, 2)));
    }

    @Override
    int execute(Node thisNode_, AbstractTruffleString a, Object arrayA, int i, TruffleString.Encoding enc) {
        int state_0 = state_0_.get(thisNode_);
        // Zero, as on the very first call, means nothing is recorded yet, so control goes straight
        // to the slow path.
        if ((state_0 & 0b111) != 0 /* is-active doUTF16(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile) || doUTF32(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile, InlinedConditionProfile) || doRest(AbstractTruffleString, Object, int, Encoding) */) {
            if ((state_0 & 0b1) != 0 /* is-state_0 doUTF16(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile) */ && TStringGuards.isUTF16(enc)) {
                return TStringInternalNodes.ReadByteNode.doUTF16(thisNode_, a, arrayA, i, enc, stride0);
            }
            if ((state_0 & 0b10) != 0 /* is-state_0 doUTF32(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile, InlinedConditionProfile) */ && TStringGuards.isUTF32(enc)) {
                assert InlineSupport.validate(thisNode_, state_0_);
                return TStringInternalNodes.ReadByteNode.doUTF32(thisNode_, a, arrayA, i, enc, stride0, utf32Stride1Profile);
            }
            if ((state_0 & 0b100) != 0 /* is-state_0 doRest(AbstractTruffleString, Object, int, Encoding) */ && !(TStringGuards.isUTF16Or32(enc))) {
                return TStringInternalNodes.ReadByteNode.doRest(a, arrayA, i, enc);
            }
        }
        // Also reached when bits are set but none of their guards matches, for example only bit 0
        // set while a UTF-32 encoding arrives.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(thisNode_, a, arrayA, i, enc);
    }

    /**
     * Guards are tried in the order UTF-16, UTF-32, rest. The state is reread and ORed so earlier
     * bits stay set. Example: state 0b001 plus a UTF-32 call gives 0b011, and after that UTF-32
     * calls take the fast path.
     */
    private int executeAndSpecialize(Node thisNode_, AbstractTruffleString a, Object arrayA, int i, TruffleString.Encoding enc) {
        int state_0 = state_0_.get(thisNode_);
        if (TStringGuards.isUTF16(enc)) {
            state_0_.set(thisNode_, state_0 | 0b1 /* is-state_0 doUTF16(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile) */);
            return TStringInternalNodes.ReadByteNode.doUTF16(thisNode_, a, arrayA, i, enc, stride0);
        }
        if (TStringGuards.isUTF32(enc)) {
            state_0_.set(thisNode_, state_0 | 0b10 /* is-state_0 doUTF32(Node, AbstractTruffleString, Object, int, Encoding, InlinedConditionProfile, InlinedConditionProfile) */);
            assert InlineSupport.validate(thisNode_, state_0_);
            return TStringInternalNodes.ReadByteNode.doUTF32(thisNode_, a, arrayA, i, enc, stride0, utf32Stride1Profile);
        }
        if (!(TStringGuards.isUTF16Or32(enc))) {
            state_0_.set(thisNode_, state_0 | 0b100 /* is-state_0 doRest(AbstractTruffleString, Object, int, Encoding) */);
            return TStringInternalNodes.ReadByteNode.doRest(a, arrayA, i, enc);
        }
        // Reached only if enc passes none of the three guards.
        throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null }, thisNode_, a, arrayA, i, enc);
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }

}
