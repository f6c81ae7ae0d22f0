/*
 * Runs the same code-point-at-raw-index dispatch as the inlined node but keeps no state, testing
 * the guards in the same order on every call. Profiles come from
 * InlinedConditionProfile.getUncached, so no branch history is recorded, and the method sits
 * behind a Truffle boundary so compiled callers call it rather than inline it.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives.TruffleBoundary;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;
import com.oracle.truffle.api.strings.TStringInternalNodes.CodePointAtRawNode;
import com.oracle.truffle.api.strings.TruffleString.Encoding;
import com.oracle.truffle.api.strings.TruffleString.ErrorHandling;

@GeneratedBy(TStringInternalNodes.CodePointAtRawNode.class)
@DenyReplace
final class TStringInternalNodesFactory$CodePointAtRawNodeGen$Uncached extends TStringInternalNodes.CodePointAtRawNode {

    /**
     * Behind the boundary the whole guard chain is evaluated on each call instead of being
     * narrowed to the cases seen so far.
     */
    @TruffleBoundary
    @Override
    int execute(Node node, AbstractTruffleString a, Object arrayA, int codeRangeA, Encoding encoding, int index, ErrorHandling errorHandling) {
        if (TStringGuards.isUTF16(encoding)) {
            // Passes one uncached profile per profile parameter: three for utf16, two each for
            // utf32 and utf8.
            return CodePointAtRawNode.utf16(node, a, arrayA, codeRangeA, encoding, index, errorHandling, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        } else if (TStringGuards.isUTF32(encoding)) {
            return CodePointAtRawNode.utf32(node, a, arrayA, codeRangeA, encoding, index, errorHandling, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        } else if (TStringGuards.isUTF8(encoding)) {
            return CodePointAtRawNode.utf8(node, a, arrayA, codeRangeA, encoding, index, errorHandling, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        } else if ((!TStringGuards.isUTF16Or32(encoding) && !TStringGuards.isUTF8(encoding)) && (TStringGuards.isBytes(encoding) || TStringGuards.is7Or8Bit(codeRangeA))) {
            return CodePointAtRawNode.doFixed(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else if (TStringGuards.isAscii(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
            return CodePointAtRawNode.doAsciiBroken(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else if (TStringGuards.isUnsupportedEncoding(encoding) && !TStringGuards.is7Or8Bit(codeRangeA)) {
            return CodePointAtRawNode.unsupported(a, arrayA, codeRangeA, encoding, index, errorHandling);
        } else {
            // Thrown under the same condition as in the inlined node, when no guard holds for the
            // given encoding and code range.
            throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null}, node, a, arrayA, codeRangeA, encoding, index, errorHandling);
        }
    }

    /**
     * Reported as megamorphic because every case stays reachable on every call.
     */
    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    /**
     * Not adoptable, so the single shared instance can serve any caller without a parent.
     */
    @Override
    public boolean isAdoptable() {
        return false;
    }

}
