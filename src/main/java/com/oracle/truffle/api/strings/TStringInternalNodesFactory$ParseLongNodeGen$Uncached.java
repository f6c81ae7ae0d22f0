/*
 * Runs the same long-parsing dispatch with no cached state, choosing do7Bit when the is7Bit guard
 * holds and parseLong otherwise. It passes uncached branch profiles and an uncached iterator node.
 * A single shared instance serves every caller, which is why it reports megamorphic cost and
 * refuses adoption.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;
import com.oracle.truffle.api.profiles.InlinedBranchProfile;

@GeneratedBy(TStringInternalNodes.ParseLongNode.class)
@DenyReplace
final class TStringInternalNodesFactory$ParseLongNodeGen$Uncached extends TStringInternalNodes.ParseLongNode {

    /**
     * The boundary keeps this uncached dispatch out of partially evaluated code.
     */
    @Override
    @CompilerDirectives.TruffleBoundary
    long execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, TruffleString.Encoding expectedEncoding, int maxLength) throws TruffleString.NumberFormatException {
        // With no cache, the level derived from the stride is passed both as the string's level
        // and as the expected one, so the level equality the cached slots check holds by
        // construction.
        if (TStringGuards.is7Bit(offsetA)) {
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, TruffleString.CompactionLevel.fromStride(a.stride()), TruffleString.CompactionLevel.fromStride(a.stride()), InlinedBranchProfile.getUncached());
        }
        if (TStringGuards.is7Bit(offsetA)) {
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, TruffleString.CompactionLevel.fromStride(a.stride()), TruffleString.CompactionLevel.fromStride(a.stride()), InlinedBranchProfile.getUncached());
        }
        if (TStringGuards.is7Bit(offsetA)) {
            return do7Bit($node, a, arrayA, offsetA, expectedEncoding, maxLength, TruffleString.CompactionLevel.fromStride(a.stride()), TruffleString.CompactionLevel.fromStride(a.stride()), InlinedBranchProfile.getUncached());
        }
        if (!(TStringGuards.is7Bit(offsetA))) {
            return parseLong($node, a, arrayA, offsetA, expectedEncoding, maxLength, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached(), InlinedBranchProfile.getUncached());
        }
        throw new UnsupportedSpecializationException(this, new Node[] {null, null, null, null, null, null}, $node, a, arrayA, offsetA, expectedEncoding, maxLength);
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
