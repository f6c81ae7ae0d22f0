/*
 * Converts a string from one encoding to another by choosing one of eleven routines. The choice
 * depends on the target encoding, the source encoding, whether the source code range is
 * fixed-width and whether isLarge accepts the length. execute tries only routines whose bit is
 * already set in the host's first state field. On a miss it drops to the interpreter, and
 * executeAndSpecialize sets the bit of the first routine whose guard holds and runs it. The
 * iterator, profiles and compaction node keep their state in slices of two host fields, so this
 * object holds only field handles.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TruffleString.Encoding;

@GeneratedBy(TStringInternalNodes.TransCodeIntlNode.class)
@DenyReplace
@SuppressWarnings("unused")
final class TStringInternalNodesFactory$TransCodeIntlNodeGen$Inlined extends TStringInternalNodes.TransCodeIntlNode {

    /**
     * The host's first field, 32 bits. Bits 0–10 flag the eleven routines activated so far, and
     * bits 11–31 belong to the iterator node.
     */
    private final InlineSupport.StateField state_0_;
    /**
     * The host's second field, 25 bits: bits 0–1 for the broken profile, bit 2 for the
     * out-of-memory branch profile, bits 3–4 for the native profile and bits 5–24 for the
     * compaction node.
     */
    private final InlineSupport.StateField state_1_;
    /**
     * Steps through source code points for most routines. One instance serves all of them because
     * only one routine runs per call.
     */
    private final TruffleStringIterator.InternalNextNode iteratorNextNode;
    /**
     * Passed only to the two UTF-8 routines.
     */
    private final InlinedConditionProfile broken;
    /**
     * Passed to the UTF-8 routines, the general UTF-16 routines and the unsupported routine.
     */
    private final InlinedBranchProfile outOfMemory;
    /**
     * Used only by the unsupported routine, together with the compaction node below.
     */
    private final InlinedConditionProfile unsupportedNative;
    private final TStringInternalNodes.FromBufferWithStringCompactionNode unsupportedFromBufferWithStringCompactionNode;

    /**
     * The slices must not overlap: 11 + 21 = 32 bits in the first field, and 2 + 1 + 2 + 20 = 25
     * in the second.
     */
    TStringInternalNodesFactory$TransCodeIntlNodeGen$Inlined(InlineTarget $inlineTarget) {
        assert $inlineTarget.getTargetClass().isAssignableFrom(TStringInternalNodes.TransCodeIntlNode.class);
        state_0_ = $inlineTarget.getState(0, 32);
        state_1_ = $inlineTarget.getState(1, 25);
        iteratorNextNode = TruffleStringIteratorFactory.InternalNextNodeGen.inline(InlineTarget.create(TruffleStringIterator.InternalNextNode.class, state_0_.subUpdater(11, 21)));
        broken = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_1_.subUpdater(0, 2)));
        outOfMemory = InlinedBranchProfile.inline(InlineTarget.create(InlinedBranchProfile.class, state_1_.subUpdater(2, 1)));
        unsupportedNative = InlinedConditionProfile.inline(InlineTarget.create(InlinedConditionProfile.class, state_1_.subUpdater(3, 2)));
        unsupportedFromBufferWithStringCompactionNode = TStringInternalNodesFactory.FromBufferWithStringCompactionNodeGen.inline(InlineTarget.create(
                        TStringInternalNodes.FromBufferWithStringCompactionNode.class, state_1_.subUpdater(5, 20)));
    }

    /**
     * Guards are tested in a fixed order and the first active one that holds wins. An input that
     * fits two routines always goes to the earlier one.
     */
    @Override
    TruffleString execute(Node $node, AbstractTruffleString a, Object arrayA, int codeRangeA, int length, Encoding sourceEncoding, Encoding targetEncoding
                    , TranscodingErrorHandler errorHandler) {
        int state_0 = state_0_.get($node);
        // The mask covers exactly bits 0–10. Higher bits are iterator state and may be set while
        // no routine is active.
        if ((state_0 & 0b11111111111) != 0 /* is-active execute(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */) {
            // ASCII and raw-bytes targets share one routine. A source whose encoding fails
            // isSupportedEncoding skips this and the other supported-source routines, so only the
            // last case can take it.
            if ((state_0 & 0b1) != 0 /* is-active targetAscii(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (TStringGuards.isAscii(targetEncoding) ||
                            TStringGuards.isBytes(targetEncoding))) {
                return targetAscii($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
            }
            if ((state_0 & 0b10) != 0 /* is-active latin1Transcode(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (TStringGuards.isLatin1(targetEncoding))) {
                return latin1Transcode($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
            }
            // isLarge splits each multi-byte target into a regular routine and a large routine.
            // For a given length only one of each pair can match.
            if ((state_0 & 0b100) != 0 /* is-active utf8TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!isLarge(length)) &&
                            (TStringGuards.isUTF8(targetEncoding))) {
                return utf8TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, broken, outOfMemory);
            }
            if ((state_0 & 0b1000) != 0 /* is-active utf8TranscodeLarge(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (isLarge(length)) &&
                            (TStringGuards.isUTF8(targetEncoding))) {
                return utf8TranscodeLarge($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, broken, outOfMemory);
            }
            // Checked before the general UTF-16 routines, so a UTF-32 source going to UTF-16 takes
            // this path whatever its code range.
            if ((state_0 & 0b10000) != 0 /* is-active utf16Fixed32Bit(AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isUTF32(sourceEncoding)) && (TStringGuards.isUTF16(targetEncoding))) {
                return utf16Fixed32Bit(a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
            }
            // Only a non-fixed-width code range reaches the general UTF-16 and UTF-32 routines.
            if ((state_0 & 0b100000) != 0 /* is-active utf16TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) &&
                            (!isLarge(length)) && (TStringGuards.isUTF16(targetEncoding))) {
                return utf16TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, outOfMemory);
            }
            if ((state_0 & 0b1000000) != 0 /* is-active utf16TranscodeLarge(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) &&
                            (isLarge(length)) && (TStringGuards.isUTF16(targetEncoding))) {
                return utf16TranscodeLarge($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, outOfMemory);
            }
            // UTF-16 sources are excluded here and go to utf32TranscodeUTF16 below. The large
            // UTF-32 routine has no UTF-16 check, so a large UTF-16 source that passes its other
            // guards goes there instead.
            if ((state_0 & 0b10000000) != 0 /* is-active utf32TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (!TStringGuards.isUTF16(sourceEncoding)) &&
                            (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (!isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
                return utf32TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
            }
            if ((state_0 & 0b100000000) != 0 /* is-active utf32TranscodeLarge(AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) &&
                            (isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
                return utf32TranscodeLarge(a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
            }
            if ((state_0 & 0b1000000000) != 0 /* is-active utf32TranscodeUTF16(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && (TStringGuards.isUTF16(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) &&
                            (!isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
                return utf32TranscodeUTF16($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
            }
            // The last case, taken when either encoding is unsupported. The assertion checks, with
            // assertions on, that $node carries the second state field, because the native profile
            // and compaction node read from it.
            if ((state_0 & 0b10000000000) != 0 /* is-active unsupported(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */ && ((TStringGuards.isUnsupportedEncoding(sourceEncoding)) || (TStringGuards.isUnsupportedEncoding(targetEncoding)))) {
                assert InlineSupport.validate($node, state_1_, state_1_);
                return unsupported($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, outOfMemory, unsupportedNative, unsupportedFromBufferWithStringCompactionNode);
            }
        }
        // Invalidates compiled code so that the routine bit about to be set takes effect on the
        // next compilation.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
    }

    /**
     * Repeats the guard chain of execute in the same order, without the bit checks. The routine it
     * activates is therefore the one execute will pick for that input later. Bits are ORed in and
     * never cleared.
     */
    @SuppressWarnings("static-method")
    private TruffleString executeAndSpecialize(Node $node, AbstractTruffleString a, Object arrayA, int codeRangeA, int length, Encoding sourceEncoding, Encoding targetEncoding
                    , TranscodingErrorHandler errorHandler) {
        int state_0 = state_0_.get($node);
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (TStringGuards.isAscii(targetEncoding) || TStringGuards.isBytes(targetEncoding))) {
            state_0 = state_0 | 0b1 /* add-active targetAscii(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return targetAscii($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (TStringGuards.isLatin1(targetEncoding))) {
            state_0 = state_0 | 0b10 /* add-active latin1Transcode(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return latin1Transcode($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (!isLarge(length)) && (TStringGuards.isUTF8(targetEncoding))) {
            state_0 = state_0 | 0b100 /* add-active utf8TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf8TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, broken, outOfMemory);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (isLarge(length)) && (TStringGuards.isUTF8(targetEncoding))) {
            state_0 = state_0 | 0b1000 /* add-active utf8TranscodeLarge(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf8TranscodeLarge($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, broken, outOfMemory);
        }
        // This guard names both encodings outright and has no isSupportedEncoding check, unlike
        // its neighbours.
        if ((TStringGuards.isUTF32(sourceEncoding)) && (TStringGuards.isUTF16(targetEncoding))) {
            state_0 = state_0 | 0b10000 /* add-active utf16Fixed32Bit(AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf16Fixed32Bit(a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (!isLarge(length)) && (TStringGuards.isUTF16(targetEncoding))) {
            state_0 = state_0 | 0b100000 /* add-active utf16TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf16TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, outOfMemory);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (isLarge(length)) && (TStringGuards.isUTF16(targetEncoding))) {
            state_0 = state_0 | 0b1000000 /* add-active utf16TranscodeLarge(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf16TranscodeLarge($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode, outOfMemory);
        }
        // Example: a non-UTF-16 source with a non-fixed-width code range, whose length isLarge
        // rejects, going to UTF-32 lands here. The same input with a large length goes to the next
        // case.
        if ((!TStringGuards.isUTF16(sourceEncoding)) && (TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (!isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
            state_0 = state_0 | 0b10000000 /* add-active utf32TranscodeRegular(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf32TranscodeRegular($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
        }
        if ((TStringGuards.isSupportedEncoding(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
            state_0 = state_0 | 0b100000000 /* add-active utf32TranscodeLarge(AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf32TranscodeLarge(a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
        }
        // Only UTF-16 sources whose length isLarge rejects reach this case, because the regular
        // UTF-32 routine above excludes them.
        if ((TStringGuards.isUTF16(sourceEncoding)) && (!TStringGuards.isFixedWidth(codeRangeA)) && (!isLarge(length)) && (TStringGuards.isUTF32(targetEncoding))) {
            state_0 = state_0 | 0b1000000000 /* add-active utf32TranscodeUTF16(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            return utf32TranscodeUTF16($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, iteratorNextNode);
        }
        if ((TStringGuards.isUnsupportedEncoding(sourceEncoding)) || (TStringGuards.isUnsupportedEncoding(targetEncoding))) {
            state_0 = state_0 | 0b10000000000 /* add-active unsupported(Node, AbstractTruffleString, Object, int, int, Encoding, Encoding, TranscodingErrorHandler) */;
            state_0_.set($node, state_0);
            assert InlineSupport.validate($node, state_1_, state_1_);
            return unsupported($node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler, outOfMemory, unsupportedNative, unsupportedFromBufferWithStringCompactionNode);
        }
        // Reached when no guard holds. The array has one null for each argument passed after it.
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, $node, a, arrayA, codeRangeA, length, sourceEncoding, targetEncoding, errorHandler);
    }

    /**
     * All state sits in the host node's fields, so this object must not be adopted as a child in a
     * node tree.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
