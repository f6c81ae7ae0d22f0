/*
 * Finds the code point at a raw index of a string through an inlined Truffle node that picks one
 * of six static CodePointAtRawNode methods by encoding and code range. All mutable data lives in
 * an 18-bit state field of the host node passed in as node, so one instance of this class can
 * serve every host that embeds it. execute tries each case already marked active. On a miss it
 * leaves compiled code and calls executeAndSpecialize, which marks the first matching case and
 * runs it. Bits 0 to 5 mark active cases, and bits 6 to 17 hold six two-bit condition profiles.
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
import com.oracle.truffle.api.strings.TStringInternalNodes.CodePointAtRawNode;
import com.oracle.truffle.api.strings.TruffleString.Encoding;
import com.oracle.truffle.api.strings.TruffleString.ErrorHandling;

@GeneratedBy(TStringInternalNodes.CodePointAtRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$CodePointAtRawNodeGen$Inlined extends TStringInternalNodes.CodePointAtRawNode {

    /**
     * Handle on the host's 18 state bits; every read and write goes through the node argument,
     * never through a field of this object.
     */
    private final InlineSupport.StateField state0;
    /**
     * Shared by the utf16 and utf32 cases, so branch history recorded for one encoding also steers
     * the other; it occupies bits 10 and 11.
     */
    private final InlinedConditionProfile stride0Profile;
    private final InlinedConditionProfile utf16FixedWidthProfile;
    private final InlinedConditionProfile utf16ValidProfile;
    private final InlinedConditionProfile utf32Stride1Profile;
    private final InlinedConditionProfile utf8FixedWidthProfile;
    private final InlinedConditionProfile utf8ValidProfile;

    TStringInternalNodesFactory$CodePointAtRawNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.CodePointAtRawNode.class);
        // Claims 18 bits starting at offset 0; the profiles below take sub-ranges from bit 6
        // upward, so they never overlap the six active flags in bits 0 to 5.
        state0 = target.getState(0, 18);
        // Each subUpdater(offset, 2) gives one profile its own two bits, e.g. offset 10 covers
        // bits 10 and 11 and offset 16 covers bits 16 and 17, the last of the 18.
        this.stride0Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(10, 2)));
        this.utf16FixedWidthProfile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(6, 2)));
        this.utf16ValidProfile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(8, 2)));
        this.utf32Stride1Profile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(12, 2)));
        this.utf8FixedWidthProfile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(14, 2)));
        this.utf8ValidProfile = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state0.subUpdater(16, 2)));
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int index, ErrorHandling errorHandling) {
        // Reads the state once so every check below sees the same snapshot.
        int state_0 = state0.get(node);
        // 0b111111 masks only the active flags and ignores the profile bits; with no flag set, as
        // on a node's first call, control goes straight to specialization.
        if ((state_0 & 0b111111) != 0 /* is-active CodePointAtRawNode.doFixed(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) || CodePointAtRawNode.utf16(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) || CodePointAtRawNode.utf32(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile) || CodePointAtRawNode.utf8(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile) || CodePointAtRawNode.doAsciiBroken(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) || CodePointAtRawNode.unsupported(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) */) {
            // Each case needs both its flag and its guard, and the order matches
            // executeAndSpecialize, so an input that meets several guards reaches the same method
            // on both paths.
            if ((state_0 & 0b1) != 0 /* is-active CodePointAtRawNode.utf16(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile, InlinedConditionProfile) */ && TStringGuards.isUTF16(encoding)) {
                // Runs only when assertions are enabled and checks that node carries the inlined
                // fields the profiles are about to read.
                assert InlineSupport.validate(node, state0, state0);
                return CodePointAtRawNode.utf16(node, a, arrayA, codeRangeA, encoding, index, errorHandling, utf16FixedWidthProfile, utf16ValidProfile, stride0Profile);
            }
            if ((state_0 & 0b10) != 0 /* is-active CodePointAtRawNode.utf32(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile) */ && TStringGuards.isUTF32(encoding)) {
                assert InlineSupport.validate(node, state0);
                return CodePointAtRawNode.utf32(node, a, arrayA, codeRangeA, encoding, index, errorHandling, stride0Profile, utf32Stride1Profile);
            }
            if ((state_0 & 0b100) != 0 /* is-active CodePointAtRawNode.utf8(Node, AbstractTruffleString, Object, int, Encoding, int, ErrorHandling, InlinedConditionProfile, InlinedConditionProfile) */ && TStringGuards.isUTF8(encoding)) {
                assert InlineSupport.validate(node, state0, state0);
                return CodePointAtRawNode.utf8(node, a, arrayA, codeRangeA, encoding, index, errorHandling, utf8FixedWidthProfile, utf8ValidProfile);
            }
            // doFixed excludes all three UTF encodings explicitly and also needs either a bytes
            // encoding or a 7- or 8-bit code range.
            if ((state_0 & 0b1000) != 0 /* is-active CodePointAtRawNode.doFixed(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) */ && !TStringGuards.isUTF16Or32(encoding) && !TStringGuards.isUTF8(encoding) && (TStringGuards.isBytes(encoding) || TStringGuards.is7Or8Bit(codeRangeA))) {
                return CodePointAtRawNode.doFixed(a, arrayA, codeRangeA, encoding, index, errorHandling);
            }
            // Reached only for ASCII-encoded content whose code range is outside 7 and 8 bit,
            // which the doFixed guard above did not accept.
            if ((state_0 & 0b10000) != 0 /* is-active CodePointAtRawNode.doAsciiBroken(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) */ && TStringGuards.isAscii(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
                return CodePointAtRawNode.doAsciiBroken(a, arrayA, codeRangeA, encoding, index, errorHandling);
            }
            if ((state_0 & 0b100000) != 0 /* is-active CodePointAtRawNode.unsupported(AbstractTruffleString, Object, int, Encoding, int, ErrorHandling) */ && TStringGuards.isUnsupportedEncoding(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
                return CodePointAtRawNode.unsupported(a, arrayA, codeRangeA, encoding, index, errorHandling);
            }
        }
        // No active case matched, so compiled code that assumed the old flags is invalidated
        // before the state changes and gets rebuilt with the new flag.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA, codeRangeA, encoding, index, errorHandling);
    }

    /**
     * Picks the first guard that holds, ORs its flag into the state and calls that method. Flags
     * only accumulate: a node that first saw UTF-8 (0b100) and then UTF-16 (0b1) holds 0b101 and
     * checks both cases on the fast path from then on.
     */
    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int index, ErrorHandling errorHandling) {
        // Rereads the state here instead of taking the caller's copy, since it is read again after
        // the transfer to the interpreter.
        int state_0 = state0.get(node);
        if (TStringGuards.isUTF16(encoding)) {
            state0.set(node, state_0 | 0b1);
            assert InlineSupport.validate(node, state0, state0);
            return CodePointAtRawNode.utf16(node, a, arrayA, codeRangeA, encoding, index, errorHandling, utf16FixedWidthProfile, utf16ValidProfile, stride0Profile);
        } else if (TStringGuards.isUTF32(encoding)) {
            state0.set(node, state_0 | 0b10);
            assert InlineSupport.validate(node, state0);
            return CodePointAtRawNode.utf32(node, a, arrayA, codeRangeA, encoding, index, errorHandling, stride0Profile, utf32Stride1Profile);
        } else if (TStringGuards.isUTF8(encoding)) {
            state0.set(node, state_0 | 0b100);
            assert InlineSupport.validate(node, state0, state0);
            return CodePointAtRawNode.utf8(node, a, arrayA, codeRangeA, encoding, index, errorHandling, utf8FixedWidthProfile, utf8ValidProfile);
        } else if (!TStringGuards.isUTF16Or32(encoding) && !TStringGuards.isUTF8(encoding) && (TStringGuards.isBytes(encoding) || TStringGuards.is7Or8Bit(codeRangeA))) {
            state0.set(node, state_0 | 0b1000);
            return CodePointAtRawNode.doFixed(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else if (TStringGuards.isAscii(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
            state0.set(node, state_0 | 0b10000);
            return CodePointAtRawNode.doAsciiBroken(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else if (TStringGuards.isUnsupportedEncoding(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
            state0.set(node, state_0 | 0b100000);
            return CodePointAtRawNode.unsupported(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else {
            // No guard holds: the encoding is none of UTF-8, UTF-16, UTF-32, bytes, ASCII or the
            // unsupported set, and the code range is not 7 or 8 bit. The seven nulls pair with the
            // seven arguments, none of which is a child node.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, encoding, index, errorHandling);
        }
    }

    /**
     * Returns false because the per-host state lives in the node argument, so this object is never
     * adopted into a tree and can be held by many parents.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
