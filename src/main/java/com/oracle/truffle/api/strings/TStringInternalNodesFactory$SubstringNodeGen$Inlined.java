/*
 * Picks one of four ways to take a substring: return an empty result, return the same string, copy
 * the range, or build a lazy view. It records in bits of the host node's state field which ways
 * have been seen. execute tries only the ways already recorded. On a miss it drops to the
 * interpreter, and executeAndSpecialize records the first way whose guard holds and runs it. The
 * attributes node and the four condition profiles keep their state in slices of that same field,
 * so this object holds only field handles.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString.Encoding;

@GeneratedBy(TStringInternalNodes.SubstringNode.class)
@DenyReplace
@SuppressWarnings("unused")
final class TStringInternalNodesFactory$SubstringNodeGen$Inlined extends TStringInternalNodes.SubstringNode {

    /**
     * The host's 28-bit state. Bits 0–3 mark which of the four cases are active, bits 4–19 belong
     * to the attributes node, and bits 20–27 hold the four two-bit condition profiles.
     */
    private final InlineSupport.StateField state_0_;
    private final TStringInternalNodes.CalcStringAttributesNode attributes;
    private final InlinedConditionProfile materializeSubstringUtf16;
    private final InlinedConditionProfile materializeSubstringUtf32;
    private final InlinedConditionProfile createLazySubstringStride1MustMaterialize;
    private final InlinedConditionProfile createLazySubstringStride2MustMaterialize;

    /**
     * Gives each sub-node its own slice of the same 28 bits. The slices must not overlap and must
     * add up, as 4 + 16 + 2·4 = 28, or one user would overwrite another's state.
     */
    TStringInternalNodesFactory$SubstringNodeGen$Inlined(InlineTarget $inlineTarget) {
        assert $inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.SubstringNode.class);
        state_0_ = $inlineTarget.getState(0, 28);
        attributes = TStringInternalNodesFactory.CalcStringAttributesNodeGen.inline(InlineTarget.create(TStringInternalNodes.CalcStringAttributesNode.class, state_0_.subUpdater(4, 16)));
        materializeSubstringUtf16 = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(20, 2)));
        materializeSubstringUtf32 = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(22, 2)));
        createLazySubstringStride1MustMaterialize = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(24, 2)));
        createLazySubstringStride2MustMaterialize = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_0_.subUpdater(26, 2)));
    }

    /**
     * A guard is tested only if its case bit is already set. A case never taken before can't run
     * here without first passing through executeAndSpecialize.
     */
    @Override
    TruffleString execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, Encoding encoding, int fromIndex, int length
                    , boolean lazy) {
        int state_0 = state_0_.get($node);
        // The mask stops at bit 3 because bits 4 and up belong to the attributes node and may be
        // non-zero while no case is active yet.
        if ((state_0 & 0b1111) != 0 /* is-active execute(Node, AbstractTruffleString, Object, int, Encoding, int, int, boolean) */) {
            // Order matters: a zero length returns here even when fromIndex or lazy would also fit
            // a later case.
            if ((state_0 & 0b1) != 0 /* is-active lengthZero(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && (length == 0)) {
                return lengthZero(a, arrayA, offsetA, encoding, fromIndex, length, lazy);
            }
            if ((state_0 & 0b10) != 0 /* is-active sameStr(TruffleString, Object, int, Encoding, int, int, boolean) */ && (a instanceof TruffleString)) {
                TruffleString aTS = (TruffleString) a;
                // Covers a whole-string request on a TruffleString, e.g. fromIndex 0 and length 5
                // on a string of length 5.
                if ((fromIndex == 0) && (length == TStringGuards.length(aTS))) {
                    return sameStr(aTS, arrayA, offsetA, encoding, fromIndex, length, lazy);
                }
            }
            // A mutable source is copied even at full length, because sameStr takes only a
            // TruffleString. Lazy requests skip this case.
            if ((state_0 & 0b100) != 0 /* is-active materializeSubstring(Node, AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && (length > 0) && (length != TStringGuards.length(a) || a.isMutable()) && (!lazy)) {
                assert InlineSupport.validate($node, state_0_, state_0_);
                return materializeSubstring($node, a, arrayA, offsetA, encoding, fromIndex, length, lazy, attributes, materializeSubstringUtf16, materializeSubstringUtf32);
            }
            // A lazy view needs a TruffleString as its base. A lazy request of positive length on
            // any other AbstractTruffleString matches none of the four cases.
            if ((state_0 & 0b1000) != 0 /* is-active createLazySubstring(Node, TruffleString, Object, int, Encoding, int, int, boolean) */ && (a instanceof TruffleString)) {
                TruffleString aTS = (TruffleString) a;
                if ((length > 0) && (length != TStringGuards.length(aTS)) && (lazy)) {
                    assert InlineSupport.validate($node, state_0_, state_0_);
                    return createLazySubstring($node, aTS, arrayA, offsetA, encoding, fromIndex, length, lazy, attributes, createLazySubstringStride1MustMaterialize, createLazySubstringStride2MustMaterialize);
                }
            }
        }
        // Invalidates compiled code so that the case bit set below is taken into account when the
        // method is compiled again.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, offsetA, encoding, fromIndex, length, lazy);
    }

    /**
     * Runs the same guards in the same order as execute, ORs the bit of the first match into the
     * state and calls that case. Bits are only ever added, so the set of active cases only grows.
     */
    @SuppressWarnings("static-method")
    private TruffleString executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, Encoding encoding, int fromIndex, int length
                    , boolean lazy) {
        int state_0 = state_0_.get($node);
        if (length == 0) {
            state_0 = state_0 | 0b1 /* add-active lengthZero(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */;
            state_0_.set($node, state_0);
            return lengthZero(a, arrayA, offsetA, encoding, fromIndex, length, lazy);
        }
        if (a instanceof TruffleString) {
            TruffleString aTS = (TruffleString) a;
            if ((fromIndex == 0) && (length == TStringGuards.length(aTS))) {
                state_0 = state_0 | 0b10 /* add-active sameStr(TruffleString, Object, int, Encoding, int, int, boolean) */;
                state_0_.set($node, state_0);
                return sameStr(aTS, arrayA, offsetA, encoding, fromIndex, length, lazy);
            }
        }
        if ((length > 0) && (length != TStringGuards.length(a) || a.isMutable()) && (!lazy)) {
            state_0 = state_0 | 0b100 /* add-active materializeSubstring(Node, AbstractTruffleString, Object, int, Encoding, int, int, boolean) */;
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_0_, state_0_);
            return materializeSubstring($node, a, arrayA, offsetA, encoding, fromIndex, length, lazy, attributes, materializeSubstringUtf16, materializeSubstringUtf32);
        }
        if (a instanceof TruffleString) {
            TruffleString aTS = (TruffleString) a;
            if ((length > 0) && (length != TStringGuards.length(aTS)) && (lazy)) {
                state_0 = state_0 | 0b1000 /* add-active createLazySubstring(Node, TruffleString, Object, int, Encoding, int, int, boolean) */;
                state_0_.set($node, state_0);
                assert InlineSupport.validate($node, state_0_, state_0_);
                return createLazySubstring($node, aTS, arrayA, offsetA, encoding, fromIndex, length, lazy, attributes, createLazySubstringStride1MustMaterialize, createLazySubstringStride2MustMaterialize);
            }
        }
        // Reached when no guard holds, e.g. a lazy request on a source that is not a
        // TruffleString. The array has one null for each argument passed after it.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, $node, a, arrayA, offsetA, encoding, fromIndex, length, lazy);
    }

    /**
     * State lives in the host passed as $node, not in this object, so this object must not be
     * adopted as a child in a node tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
