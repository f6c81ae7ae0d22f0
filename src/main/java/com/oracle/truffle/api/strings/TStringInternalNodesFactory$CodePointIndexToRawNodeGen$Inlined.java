/*
 * Maps a code point index to a raw index through an inlined node that picks one of six instance
 * methods of CodePointIndexToRawNode by code range and encoding. Its only mutable data is a 6-bit
 * state field in the host node, one bit per case, and no profiles are kept. execute tries the
 * cases already active. On a miss it leaves compiled code and lets executeAndSpecialize set the
 * flag of the first matching case and run it.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.InlineSupport;
import com.oracle.truffle.api.dsl.InlineSupport.InlineTarget;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.strings.TruffleString.Encoding;

@GeneratedBy(TStringInternalNodes.CodePointIndexToRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$CodePointIndexToRawNodeGen$Inlined extends TStringInternalNodes.CodePointIndexToRawNode {

    /**
     * Six flag bits, 0b1 for doFixed up to 0b100000 for unsupported, in the same order the guards
     * are tested.
     */
    private final InlineSupport.StateField state0;

    TStringInternalNodesFactory$CodePointIndexToRawNodeGen$Inlined(InlineTarget target) {
        assert target.getTargetClass().isAssignableFrom(TStringInternalNodes.CodePointIndexToRawNode.class);
        // Claims bits 0 to 5 of the host's state.
        state0 = target.getState(0, 6);
    }

    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int fromIndex, int codePointIndex, boolean isCharIndex) {
        int state_0 = state0.get(node);
        // All six bits are flags, so any nonzero value means some case is active; a fresh node
        // holding 0 skips straight to specialization.
        if (state_0 != 0 /* is-active CodePointIndexToRawNode.doFixed(AbstractTruffleString, Object, int, Encoding, int, int, boolean) || CodePointIndexToRawNode.utf8Valid(AbstractTruffleString, Object, int, Encoding, int, int, boolean) || CodePointIndexToRawNode.utf8Broken(AbstractTruffleString, Object, int, Encoding, int, int, boolean) || CodePointIndexToRawNode.utf16Valid(AbstractTruffleString, Object, int, Encoding, int, int, boolean) || CodePointIndexToRawNode.utf16Broken(AbstractTruffleString, Object, int, Encoding, int, int, boolean) || CodePointIndexToRawNode.unsupported(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */) {
            // The fixed-width case is tried first for any encoding, so a UTF-8 or UTF-16 string
            // whose code range is fixed width always lands here and never in the utf8 or utf16
            // cases.
            if ((state_0 & 0b1) != 0 /* is-active CodePointIndexToRawNode.doFixed(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isFixedWidth(codeRangeA)) {
                return doFixed(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
            // The UTF-8 and UTF-16 cases split on whether the code range is valid or broken; a
            // range that is neither falls through to specialization.
            if ((state_0 & 0b10) != 0 /* is-active CodePointIndexToRawNode.utf8Valid(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isUTF8(encoding) && TStringGuards.isValid(codeRangeA)) {
                return utf8Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
            if ((state_0 & 0b100) != 0 /* is-active CodePointIndexToRawNode.utf8Broken(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(codeRangeA)) {
                return utf8Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
            if ((state_0 & 0b1000) != 0 /* is-active CodePointIndexToRawNode.utf16Valid(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isUTF16(encoding) && TStringGuards.isValid(codeRangeA)) {
                return utf16Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
            if ((state_0 & 0b10000) != 0 /* is-active CodePointIndexToRawNode.utf16Broken(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(codeRangeA)) {
                return utf16Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
            if ((state_0 & 0b100000) != 0 /* is-active CodePointIndexToRawNode.unsupported(AbstractTruffleString, Object, int, Encoding, int, int, boolean) */ && TStringGuards.isUnsupportedEncoding(encoding)) {
                return unsupported(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
            }
        }
        // Drops compiled code built on the old flags before executeAndSpecialize changes them.
        CompilerDirectives.transferToInterpreterAndInvalidate();
        return executeAndSpecialize(node, a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
    }

    /**
     * Chooses in the same order as execute and ORs the chosen flag into the state. For example, a
     * valid, non-fixed-width UTF-16 string on a fresh node sets 0b1000, giving state 8, and a
     * later fixed-width string raises it to 9.
     */
    private int executeAndSpecialize(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int fromIndex, int codePointIndex, boolean isCharIndex) {
        int state_0 = state0.get(node);
        if (TStringGuards.isFixedWidth(codeRangeA)) {
            state0.set(node, state_0 | 0b1);
            return doFixed(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF8(encoding) && TStringGuards.isValid(codeRangeA)) {
            state0.set(node, state_0 | 0b10);
            return utf8Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(codeRangeA)) {
            state0.set(node, state_0 | 0b100);
            return utf8Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF16(encoding) && TStringGuards.isValid(codeRangeA)) {
            state0.set(node, state_0 | 0b1000);
            return utf16Valid(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(codeRangeA)) {
            state0.set(node, state_0 | 0b10000);
            return utf16Broken(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else if (TStringGuards.isUnsupportedEncoding(encoding)) {
            state0.set(node, state_0 | 0b100000);
            return unsupported(a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        } else {
            // Thrown when the code range is not fixed width and the input is neither UTF-8 nor
            // UTF-16 with a valid or broken range, nor in an unsupported encoding; the eight nulls
            // match the eight arguments.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, encoding, fromIndex, codePointIndex, isCharIndex);
        }
    }

    /**
     * Returns false since all per-host data lives in the node argument, so one instance can be
     * shared and is not adopted by a parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
