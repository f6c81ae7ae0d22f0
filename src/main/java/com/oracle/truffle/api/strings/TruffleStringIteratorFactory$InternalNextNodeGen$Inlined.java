/*
 * Dispatches one forward step of a TruffleStringIterator to one of nine specialization methods,
 * picked by the iterator's encoding, its codeRangeA and the error-handler variant, as a node
 * inlined into a host node. All per-use state is kept in 21 bits of a state field reached through
 * the host node $this. Bits 0 to 8 mark which specializations have been seen, and bits 9 to 20
 * belong to the inlined raw-read node. executeInternal tests only the marked specializations; when
 * none fits, it leaves compiled code and calls executeAndSpecialize, which marks the first
 * specialization whose guard holds and runs it.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TruffleStringIterator.InternalNextNode.class)
@DenyReplace
@SuppressWarnings("unchecked")
final class TruffleStringIteratorFactory$InternalNextNodeGen$Inlined extends TruffleStringIterator.InternalNextNode {

    /**
     * Bits 0 to 8 hold one flag per specialization, in the order fixed, fixedValid, brokenAscii,
     * brokenUTF32, utf8Valid, utf8Broken, utf16Valid, utf16Broken, unsupported; this class only
     * ORs flags in and never clears them.
     */
    private final InlineSupport.StateField state;
    /**
     * Raw value reader passed to fixed, fixedValid, brokenAscii and brokenUTF32 only; it keeps its
     * own state in bits 9 to 20 of the same field, so adding a tenth flag bit would overlap it.
     */
    private final TStringOpsNodes.RawReadValueNode readRaw;
    /**
     * Computed once per class, so the target-class check in the constructor costs nothing when
     * assertions are disabled.
     */
    private static final boolean assertionsOff = !TruffleStringIteratorFactory.class.desiredAssertionStatus();

    TruffleStringIteratorFactory$InternalNextNodeGen$Inlined(InlineSupport.InlineTarget $inlineTarget) {
        // With assertions on, this throws AssertionError for an inline target whose class cannot
        // hold an InternalNextNode; the empty then-branch is the accepted case.
        if (assertionsOff || $inlineTarget.getTargetClass().isAssignableFrom(TruffleStringIterator.InternalNextNode.class)) {
        } else {
            throw new AssertionError();
        }
        // Claims bits 0 to 20 of the host's state field; the width 21 must equal the bits = 21
        // required by the inline factory method.
        this.state = $inlineTarget.getState(0, 21);
        // Offset 9 and length 12 give the reader the bits just above the nine flags: 9 + 12 = 21,
        // which fills the claimed width exactly.
        this.readRaw = TStringOpsNodesFactory.RawReadValueNodeGen.inline(InlineSupport.InlineTarget.create(TStringOpsNodes.RawReadValueNode.class, state.subUpdater(9, 12)));
    }

    /**
     * Fast path that reads the flags from $this and returns through the first marked
     * specialization whose guard also holds now; guards are rechecked because a flag only says a
     * case was seen before, not that it fits this iterator.
     */
    @Override
    int executeInternal(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        int state_0 = state.get($this);
        // The mask 0b111111111 covers all nine flags; on the first call none is set, so the chain
        // is skipped and the slow path runs.
        if ((state_0 & 0b111111111) != 0 /* is-active TruffleStringIterator.InternalNextNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalNextNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalNextNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalNextNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalNextNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalNextNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalNextNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalNextNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalNextNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */) {
            // fixed is tested before fixedValid, so when both are marked, a UTF-32 or fixed-width
            // iterator with the default variant takes fixed.
            if ((state_0 & 0b1) != 0 /* is-active TruffleStringIterator.InternalNextNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && (TStringGuards.isUTF32(it.encoding) || TStringGuards.isFixedWidth(it.codeRangeA)) && TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalNextNode.fixed($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b10) != 0 /* is-active TruffleStringIterator.InternalNextNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isUpToValidFixedWidth(it.codeRangeA)) {
                return TruffleStringIterator.InternalNextNode.fixedValid($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b100) != 0 /* is-active TruffleStringIterator.InternalNextNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalNextNode.brokenAscii($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b1000) != 0 /* is-active TruffleStringIterator.InternalNextNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalNextNode.brokenUTF32($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b10000) != 0 /* is-active TruffleStringIterator.InternalNextNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
                return TruffleStringIterator.InternalNextNode.utf8Valid(it, errorHandling);
            }
            if ((state_0 & 0b100000) != 0 /* is-active TruffleStringIterator.InternalNextNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
                return TruffleStringIterator.InternalNextNode.utf8Broken(it, errorHandling);
            }
            if ((state_0 & 0b1000000) != 0 /* is-active TruffleStringIterator.InternalNextNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
                return TruffleStringIterator.InternalNextNode.utf16Valid(it, errorHandling);
            }
            if ((state_0 & 0b10000000) != 0 /* is-active TruffleStringIterator.InternalNextNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
                return TruffleStringIterator.InternalNextNode.utf16Broken(it, errorHandling);
            }
            if ((state_0 & 0b100000000) != 0 /* is-active TruffleStringIterator.InternalNextNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUnsupportedEncoding(it.encoding)) {
                return TruffleStringIterator.InternalNextNode.unsupported(it, errorHandling);
            }
        }
        // Reached when no marked case fits, for example when a node that has only seen valid UTF-8
        // meets broken UTF-8; invalidating drops compiled code built for the narrower flag set
        // before the state grows.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($this, it, errorHandling);
    }

    /**
     * Slow path that tests the same guards in the same order, ignoring the flags, then ORs in the
     * flag of the first match and runs it. With state 0b10000 (utf8Valid only) and an iterator
     * whose first holding guard is the broken-UTF-8 one, bit 0b100000 is added, giving 0b110000,
     * and utf8Broken runs.
     */
    private int executeAndSpecialize(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        // Rereads the stored value so the OR keeps earlier flags and the reader's bits 9 to 20
        // intact.
        int state_0 = state.get($this);
        if ((TStringGuards.isUTF32(it.encoding) || TStringGuards.isFixedWidth(it.codeRangeA)) && TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 |= 0b1 /* add-active TruffleStringIterator.InternalNextNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalNextNode.fixed($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUpToValidFixedWidth(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b10 /* add-active TruffleStringIterator.InternalNextNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalNextNode.fixedValid($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 | 0b100 /* add-active TruffleStringIterator.InternalNextNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalNextNode.brokenAscii($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 | 0b1000 /* add-active TruffleStringIterator.InternalNextNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalNextNode.brokenUTF32($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b10000 /* add-active TruffleStringIterator.InternalNextNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalNextNode.utf8Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b100000 /* add-active TruffleStringIterator.InternalNextNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalNextNode.utf8Broken(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b1000000 /* add-active TruffleStringIterator.InternalNextNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalNextNode.utf16Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b10000000 /* add-active TruffleStringIterator.InternalNextNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalNextNode.utf16Broken(it, errorHandling);
        }
        if (TStringGuards.isUnsupportedEncoding(it.encoding)) {
            this.state.set($this, state_0 | 0b100000000 /* add-active TruffleStringIterator.InternalNextNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalNextNode.unsupported(it, errorHandling);
        }
        // Thrown when none of the nine guards holds; no flag is set, so the next such call takes
        // the slow path again.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, $this, it, errorHandling);
    }

    /**
     * Returns false so the node is never adopted into a tree; its state lives in the $this node
     * that each call passes, not in this object.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
