/*
 * Builds a UTF-32 TruffleString from a range of an int array, given by a start index and a length,
 * by delegating to the inherited doNonEmpty with three inlined profiles. Their state lives in this
 * node's state_0_: the two condition profiles use bits 0-1 and 2-3, and the branch profile uses
 * bit 4. create yields a per-site node that profiles, and getUncached returns a shared one.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.NeverDefault;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

import java.lang.invoke.MethodHandles;

@GeneratedBy(TruffleString.FromIntArrayUTF32Node.class)
final class TruffleStringFactory$FromIntArrayUTF32NodeGen extends TruffleString.FromIntArrayUTF32Node {

    private static final InlineSupport.StateField STATE_0_FromIntArrayUTF32Node_UPDATER = InlineSupport.StateField.create(MethodHandles.lookup(), "state_0_");
    /**
     * Offsets 0, 2 and 4 keep the three slices disjoint; only the low five bits of state_0_ are
     * used.
     */
    private static final InlinedConditionProfile INLINED_UTF32_COMPACT0_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromIntArrayUTF32Node_UPDATER.subUpdater(0, 2)));
    private static final InlinedConditionProfile INLINED_UTF32_COMPACT1_PROFILE_ = InlinedConditionProfile.inline(InlineSupport.InlineTarget.create(InlinedConditionProfile.class, STATE_0_FromIntArrayUTF32Node_UPDATER.subUpdater(2, 2)));
    private static final InlinedBranchProfile INLINED_OUT_OF_MEMORY_PROFILE_ = InlinedBranchProfile.inline(InlineSupport.InlineTarget.create(InlinedBranchProfile.class, STATE_0_FromIntArrayUTF32Node_UPDATER.subUpdater(4, 1)));

    @CompilerDirectives.CompilationFinal @InlineSupport.UnsafeAccessedField private int state_0_;

    private TruffleStringFactory$FromIntArrayUTF32NodeGen() {
    }

    @Override
    public TruffleString execute(int[] codePoints, int fromIndex, int length) {
        // Argument order binds each profile slice to its role in doNonEmpty.
        return doNonEmpty(codePoints, fromIndex, length, INLINED_UTF32_COMPACT0_PROFILE_, INLINED_UTF32_COMPACT1_PROFILE_, INLINED_OUT_OF_MEMORY_PROFILE_);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MONOMORPHIC;
    }

    @NeverDefault
    public static TruffleString.FromIntArrayUTF32Node create() {
        // A fresh node per call, so profiles are never shared between call sites.
        return new TruffleStringFactory.FromIntArrayUTF32NodeGen();
    }

    @NeverDefault
    public static TruffleString.FromIntArrayUTF32Node getUncached() {
        return UNCACHED;
    }

    private static final TruffleStringFactory.FromIntArrayUTF32NodeGen.Uncached UNCACHED = new TruffleStringFactory.FromIntArrayUTF32NodeGen.Uncached();

}
