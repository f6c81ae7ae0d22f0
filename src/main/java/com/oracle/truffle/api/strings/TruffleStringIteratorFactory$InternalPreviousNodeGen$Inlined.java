/*
 * Dispatches one backward step of a TruffleStringIterator to one of nine specialization methods,
 * chosen by encoding, codeRangeA and handler variant, as a node inlined into a host node. State
 * sits in 21 bits reached through $this: bits 0 to 8 flag the specializations already seen, and
 * bits 9 to 20 belong to the inlined raw-read node. executeInternal tries only flagged cases and
 * falls back to executeAndSpecialize, which flags and runs the first case whose guard holds. The
 * guard chain differs from the forward step in its first two cases.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;

@GeneratedBy(TruffleStringIterator.InternalPreviousNode.class)
@DenyReplace
@SuppressWarnings("unchecked")
final class TruffleStringIteratorFactory$InternalPreviousNodeGen$Inlined extends TruffleStringIterator.InternalPreviousNode {

    /**
     * One flag per specialization in bits 0 to 8, in the order fixed, fixedValid, brokenAscii,
     * brokenUTF32, utf8Valid, utf8Broken, utf16Valid, utf16Broken, unsupported; flags are only
     * ever ORed in.
     */
    private final InlineSupport.StateField state;
    /**
     * Reader used by the first four specializations only; its state occupies bits 9 to 20, right
     * above the flags, so the flag area cannot grow without moving it.
     */
    private final TStringOpsNodes.RawReadValueNode readRaw;
    /**
     * Computed once per class, so the constructor check is skipped at no cost when assertions are
     * off.
     */
    private static final boolean assertionsOff = !TruffleStringIteratorFactory.class.desiredAssertionStatus();

    TruffleStringIteratorFactory$InternalPreviousNodeGen$Inlined(InlineSupport.InlineTarget $inlineTarget) {
        // With assertions on, an inline target whose class cannot hold an InternalPreviousNode
        // fails with AssertionError; the empty branch is the accepted case.
        if (assertionsOff || $inlineTarget.getTargetClass().isAssignableFrom(TruffleStringIterator.InternalPreviousNode.class)) {
        } else {
            throw new AssertionError();
        }
        // Width 21 must match the bits = 21 that the factory's inline method requires of its
        // target.
        this.state = $inlineTarget.getState(0, 21);
        // The reader gets offset 9, length 12: nine flag bits plus twelve reader bits equal the 21
        // claimed.
        this.readRaw = TStringOpsNodesFactory.RawReadValueNodeGen.inline(InlineSupport.InlineTarget.create(TStringOpsNodes.RawReadValueNode.class, state.subUpdater(9, 12)));
    }

    /**
     * Fast path that returns through the first flagged specialization whose guard holds now; a set
     * flag alone is not enough, because it records only that the case matched some earlier call.
     */
    @Override
    int executeInternal(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        int state_0 = state.get($this);
        // When no flag is set, as on the first call, the chain is skipped entirely.
        if ((state_0 & 0b111111111) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalPreviousNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalPreviousNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalPreviousNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) || TruffleStringIterator.InternalPreviousNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalPreviousNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalPreviousNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalPreviousNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) || TruffleStringIterator.InternalPreviousNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */) {
            // Unlike the forward step, fixed here accepts only a fixed-width codeRangeA and does
            // not take a UTF-32 encoding by itself.
            if ((state_0 & 0b1) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isFixedWidth(it.codeRangeA) && TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalPreviousNode.fixed($this, it, errorHandling, this.readRaw);
            }
            // Unlike the forward step, fixedValid here needs a non-default variant, so fixed and
            // fixedValid never both match one call.
            if ((state_0 & 0b10) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isUpToValidFixedWidth(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalPreviousNode.fixedValid($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b100) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalPreviousNode.brokenAscii($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b1000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */ && TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
                return TruffleStringIterator.InternalPreviousNode.brokenUTF32($this, it, errorHandling, this.readRaw);
            }
            if ((state_0 & 0b10000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
                return TruffleStringIterator.InternalPreviousNode.utf8Valid(it, errorHandling);
            }
            if ((state_0 & 0b100000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
                return TruffleStringIterator.InternalPreviousNode.utf8Broken(it, errorHandling);
            }
            if ((state_0 & 0b1000000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
                return TruffleStringIterator.InternalPreviousNode.utf16Valid(it, errorHandling);
            }
            if ((state_0 & 0b10000000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
                return TruffleStringIterator.InternalPreviousNode.utf16Broken(it, errorHandling);
            }
            if ((state_0 & 0b100000000) != 0 /* is-active TruffleStringIterator.InternalPreviousNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */ && TStringGuards.isUnsupportedEncoding(it.encoding)) {
                return TruffleStringIterator.InternalPreviousNode.unsupported(it, errorHandling);
            }
        }
        // Reached when no flagged case fits; invalidating drops compiled code that assumed the
        // current flag set before a new flag is added.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize($this, it, errorHandling);
    }

    /**
     * Slow path that evaluates the guards in the same order, ignoring the flags, sets the first
     * match's flag in $this and runs that specialization. For a default-variant iterator whose
     * code range passes isUpToValidFixedWidth but not isFixedWidth, both fixed and fixedValid fail
     * here, so the remaining guards decide; the forward step would take fixedValid instead.
     */
    private int executeAndSpecialize(Node $this, TruffleStringIterator it, DecodingErrorHandler errorHandling) {
        // The fresh read keeps earlier flags and the reader's bits 9 to 20 when the new bit is
        // ORed in.
        int state_0 = state.get($this);
        if (TStringGuards.isFixedWidth(it.codeRangeA) && TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 |= 0b1 /* add-active TruffleStringIterator.InternalPreviousNode.fixed(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalPreviousNode.fixed($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUpToValidFixedWidth(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 | 0b10 /* add-active TruffleStringIterator.InternalPreviousNode.fixedValid(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalPreviousNode.fixedValid($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isAscii(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 | 0b100 /* add-active TruffleStringIterator.InternalPreviousNode.brokenAscii(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalPreviousNode.brokenAscii($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUTF32(it.encoding) && TStringGuards.isBroken(it.codeRangeA) && !TStringGuards.isDefaultVariant(errorHandling)) {
            this.state.set($this, state_0 | 0b1000 /* add-active TruffleStringIterator.InternalPreviousNode.brokenUTF32(TruffleStringIterator, DecodingErrorHandler, RawReadValueNode) */);
            return TruffleStringIterator.InternalPreviousNode.brokenUTF32($this, it, errorHandling, this.readRaw);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b10000 /* add-active TruffleStringIterator.InternalPreviousNode.utf8Valid(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalPreviousNode.utf8Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF8(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b100000 /* add-active TruffleStringIterator.InternalPreviousNode.utf8Broken(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalPreviousNode.utf8Broken(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isValid(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b1000000 /* add-active TruffleStringIterator.InternalPreviousNode.utf16Valid(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalPreviousNode.utf16Valid(it, errorHandling);
        }
        if (TStringGuards.isUTF16(it.encoding) && TStringGuards.isBroken(it.codeRangeA)) {
            this.state.set($this, state_0 | 0b10000000 /* add-active TruffleStringIterator.InternalPreviousNode.utf16Broken(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalPreviousNode.utf16Broken(it, errorHandling);
        }
        if (TStringGuards.isUnsupportedEncoding(it.encoding)) {
            this.state.set($this, state_0 | 0b100000000 /* add-active TruffleStringIterator.InternalPreviousNode.unsupported(TruffleStringIterator, DecodingErrorHandler) */);
            return TruffleStringIterator.InternalPreviousNode.unsupported(it, errorHandling);
        }
        // No guard holds; nothing is flagged, so a repeat of the same input reaches this throw
        // again.
        throw new UnsupportedSpecializationException(this, new Node[]{null, null, null}, $this, it, errorHandling);
    }

    /**
     * False so the node is never adopted as a child; every call reaches its state through the
     * $this node it is given.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
