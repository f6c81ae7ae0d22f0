/*
 * Performs the same raw-index to code-point-index dispatch as the inlined variant, testing the six
 * guards in the same order on every call with nothing cached. Uncached condition profiles are
 * passed wherever a path takes one. A single shared instance is used, so the node reports
 * megamorphic cost and cannot be adopted.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedConditionProfile;

@GeneratedBy(TStringInternalNodes.RawIndexToCodePointIndexNode.class)
@DenyReplace
final class TStringInternalNodesFactory$RawIndexToCodePointIndexNodeGen$Uncached extends TStringInternalNodes.RawIndexToCodePointIndexNode {

    /**
     * The boundary keeps this per-call guard chain out of partially evaluated code.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int strideA, TruffleString.Encoding encoding, int fromIndex, int rawIndex) {
        if (TStringGuards.isFixedWidth(strideA)) {
            return doFixed(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUTF8(encoding) && TStringGuards.isValid(strideA)) {
            return utf8Valid($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, InlinedConditionProfile.getUncached());
        }
        if (TStringGuards.isUTF8(encoding) && TStringGuards.isBroken(strideA)) {
            return utf8Broken($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, InlinedConditionProfile.getUncached());
        }
        if (TStringGuards.isUTF16(encoding) && TStringGuards.isValid(strideA)) {
            return utf16Valid(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUTF16(encoding) && TStringGuards.isBroken(strideA)) {
            return utf16Broken(a, arrayA, strideA, encoding, fromIndex, rawIndex);
        }
        if (TStringGuards.isUnsupportedEncoding(encoding)) {
            // Both profile parameters receive uncached profiles, in the positions where the
            // inlined variant passes unsupportedValidProfile and broken.
            return unsupported($node, a, arrayA, strideA, encoding, fromIndex, rawIndex, InlinedConditionProfile.getUncached(), InlinedConditionProfile.getUncached());
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null, null}, $node, a, arrayA, strideA, encoding, fromIndex, rawIndex);
    }

    @Override
    public NodeCost getCost() {
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        return false;
    }
}
