/*
 * Passes a byte-array copy request (string, fromIndex, buffer, byteArrayOffset, length, encoding)
 * to the inherited doCopy. With it go an inlined ToIndexableNode and five inlined condition
 * profiles. All six take their state from one 17-bit field of the host node, so this object holds
 * only accessors and can serve any host with a matching field. With a single specialization there
 * is no state test, respecialization or invalidation here.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TruffleString.InternalCopyToByteArrayNode.class)
@DenyReplace
final class TruffleStringFactory$InternalCopyToByteArrayNodeGen$Inlined extends TruffleString.InternalCopyToByteArrayNode {

    /**
     * Accessor to the host's field; every inlined part below reads its own slice of it.
     */
    private final InlineSupport.StateField state0;
    /**
     * Each of the five profiles uses two bits: one records that a true outcome was seen, the other
     * that a false outcome was seen.
     */
    private final InlinedConditionProfile utf16Profile;
    private final InlinedConditionProfile utf16S0Profile;
    private final InlinedConditionProfile utf32Profile;
    private final InlinedConditionProfile utf32S0Profile;
    private final InlinedConditionProfile utf32S1Profile;
    private final TruffleString.ToIndexableNode toIndexableNode;

    /**
     * The slices sit back to back with no gap. Changing any width means moving every later offset
     * and raising the 17 both here and in the factory's RequiredField.
     */
    TruffleStringFactory$InternalCopyToByteArrayNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TruffleString.InternalCopyToByteArrayNode.class);
        // The 17 bits are 7 for ToIndexableNode at bits 0 to 6, then five 2-bit condition profiles
        // at 7 to 16 (7 + 5 * 2 = 17).
        this.state0 = target.getState(0, 17);
        this.toIndexableNode = TruffleStringFactory.ToIndexableNodeGen.inline(
                        InlineTarget.create(TruffleString.ToIndexableNode.class, state0.subUpdater(0, 7)));
        // Each profile needs exactly 2 bits. Their order here must match the argument order passed
        // to doCopy.
        this.utf16Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(7, 2)));
        this.utf16S0Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(9, 2)));
        this.utf32Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(11, 2)));
        this.utf32S0Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(13, 2)));
        this.utf32S1Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(15, 2)));
    }

    @Override
    void execute(Node inliningTarget, AbstractTruffleString string, int fromIndex, byte[] buffer, int byteArrayOffset, int length, TruffleString.Encoding encoding) {
        // The six inlined parts all share state0, so it is validated once for each of them.
        assert InlineSupport.validate(inliningTarget, state0, state0, state0, state0, state0, state0);
        // There is only one specialization, so no state check or respecialization happens before
        // the copy.
        doCopy(inliningTarget, string, fromIndex, buffer, byteArrayOffset, length, encoding, this.toIndexableNode, this.utf16Profile, this.utf16S0Profile, this.utf32Profile, this.utf32S0Profile, this.utf32S1Profile);
    }

    /**
     * Its state is in the host field, so it must not be adopted.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }
}
