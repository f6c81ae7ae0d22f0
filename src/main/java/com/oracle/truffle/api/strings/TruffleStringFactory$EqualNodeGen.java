/*
 * Decides string equality with two specializations: `sameObject` for arguments that
 * `TStringGuards.identical` accepts, and `check` for all others. Bits 0 and 1 of `state_0_` mark
 * which of them have been seen. `execute` runs an active specialization whose guard matches.
 * Otherwise it deoptimizes, and `executeAndSpecialize` sets the bit for the matching case and runs
 * it. Bits 2–20 hold the inlined state that only `check` uses. `getCost` derives its answer from
 * how many of the two low bits are set.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.EqualNode.class)
final class TruffleStringFactory$EqualNodeGen extends TruffleString.EqualNode {

    /**
     * Updater over `state_0_` that gives each inlined helper of `check` its own bit range.
     */
    private static final InlineSupport.StateField STATE_0_EqualNode_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");

    /**
     * Bits 2–8 convert the first argument.
     */
    @SuppressWarnings("unused") private static final TruffleString.ToIndexableNode INLINED_CHECK_TO_INDEXABLE_NODE_A_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_EqualNode_UPDATER.subUpdater(2, 7)));
    /**
     * Bits 9–15 convert the second argument, so the two conversions never share profile state.
     */
    @SuppressWarnings("unused") private static final TruffleString.ToIndexableNode INLINED_CHECK_TO_INDEXABLE_NODE_B_ = TruffleStringFactory.ToIndexableNodeGen.inline(InlineSupport.InlineTarget.create(TruffleString.ToIndexableNode.class, STATE_0_EqualNode_UPDATER.subUpdater(9, 7)));
    /**
     * Two bits, 16–17.
     */
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_CHECK_LENGTH_AND_CODE_RANGE_CHECK_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_EqualNode_UPDATER.subUpdater(16, 2)));
    /**
     * A branch profile needs one bit, bit 18.
     */
    @SuppressWarnings("unused") private static final InlinedBranchProfile INLINED_CHECK_COMPARE_HASH_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_EqualNode_UPDATER.subUpdater(18, 1)));
    /**
     * Two bits, 19–20; bits 21–31 stay unused.
     */
    @SuppressWarnings("unused") private static final InlinedConditionProfile INLINED_CHECK_CHECK_FIRST_BYTE_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_EqualNode_UPDATER.subUpdater(19, 2)));

    private static final TruffleStringFactory.EqualNodeGen.Uncached UNCACHED = new TruffleStringFactory.EqualNodeGen.Uncached();

    /**
     * Bits 0–1 are specialization flags and the higher bits belong to the inlined helpers; all of
     * them are compilation-final.
     */
    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private TruffleStringFactory$EqualNodeGen() {
    }

    @Override
    public boolean execute(AbstractTruffleString a, AbstractTruffleString b, TruffleString.Encoding expectedEncoding) {
        int state_0 = state_0_;
        // A zero in both low bits means nothing is specialized yet, so the guards are skipped
        // entirely.
        if ((state_0 & 0b11) != 0 /* is-active */) {
            // If only `check` is active and an identical pair arrives, neither branch matches, and
            // the call falls through to add bit 0.
            if ((state_0 & 0b1) != 0 /* is-active sameObject(AbstractTruffleString, AbstractTruffleString, Encoding) */ && (TStringGuards.identical(a, b))) {
                return TruffleString.EqualNode.sameObject(a, b, expectedEncoding);
            } else if ((state_0 & 0b10) != 0 /* is-active check(AbstractTruffleString, AbstractTruffleString, Encoding, ToIndexableNode, ToIndexableNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile) */ && (!TStringGuards.identical(a, b))) {
                return check(a, b, expectedEncoding, INLINED_CHECK_TO_INDEXABLE_NODE_A_, INLINED_CHECK_TO_INDEXABLE_NODE_B_, INLINED_CHECK_LENGTH_AND_CODE_RANGE_CHECK_PROFILE_, INLINED_CHECK_COMPARE_HASH_PROFILE_, INLINED_CHECK_CHECK_FIRST_BYTE_PROFILE_);
            }
        }
        // Deoptimizes before `state_0_` is rewritten, since compiled code has treated it as
        // constant.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(a, b, expectedEncoding);
    }

    private boolean executeAndSpecialize(AbstractTruffleString a, AbstractTruffleString b, TruffleString.Encoding expectedEncoding) {
        int state_0 = state_0_;
        if ((TStringGuards.identical(a, b))) {
            // ORing keeps earlier bits: a node at 0b10 becomes 0b11 and from then on serves both
            // cases.
            state_0 = state_0_ = state_0 | 0b1 /* add-active sameObject(AbstractTruffleString, AbstractTruffleString, Encoding) */;
            this.state_0_ = state_0;
            return TruffleString.EqualNode.sameObject(a, b, expectedEncoding);
        } else if (!TStringGuards.identical(a, b)) {
            // Adds bit 1 while keeping bit 0 if it was already set.
            state_0 = state_0_ = state_0 | 0b10 /* add-active check(AbstractTruffleString, AbstractTruffleString, Encoding, ToIndexableNode, ToIndexableNode, InlinedConditionProfile, InlinedBranchProfile, InlinedConditionProfile) */;
            this.state_0_ = state_0;
            return check(a, b, expectedEncoding, INLINED_CHECK_TO_INDEXABLE_NODE_A_, INLINED_CHECK_TO_INDEXABLE_NODE_B_, INLINED_CHECK_LENGTH_AND_CODE_RANGE_CHECK_PROFILE_, INLINED_CHECK_COMPARE_HASH_PROFILE_, INLINED_CHECK_CHECK_FIRST_BYTE_PROFILE_);
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null}, a, b, expectedEncoding);
    }

    @Override
    public NodeCost getCost() {
        int state_0 = state_0_;
        if ((state_0 & 0b11) == 0) {
            return NodeCost.UNINITIALIZED;
        } else if (((state_0 & 0b11) & ((state_0 & 0b11) - 1)) == 0) {
            return NodeCost.MONOMORPHIC;
        } else {
            return NodeCost.POLYMORPHIC;
        }
    }

    @NeverDefault
    public static TruffleString.EqualNode create() {
        return new TruffleStringFactory.EqualNodeGen();
    }

    /**
     * Returns the shared stateless instance for callers that cannot adopt a node.
     */
    @NeverDefault
    public static TruffleString.EqualNode getUncached() {
        return UNCACHED;
    }

}
