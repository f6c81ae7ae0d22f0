/*
 * Finds the last index of a code point without cached state: each call tests isFixedWidth(offsetA)
 * and runs doFixedWidth with an uncached search node, or decode with an uncached decoder.
 */
package com.oracle.truffle.api.strings;

import com.oracle.truffle.api.CompilerDirectives;
import com.oracle.truffle.api.dsl.GeneratedBy;
import com.oracle.truffle.api.dsl.UnsupportedSpecializationException;
import com.oracle.truffle.api.nodes.DenyReplace;
import com.oracle.truffle.api.nodes.Node;
import com.oracle.truffle.api.nodes.NodeCost;

@GeneratedBy(TStringInternalNodes.LastIndexOfCodePointNode.class)
@DenyReplace
final class TStringInternalNodesFactory$LastIndexOfCodePointNodeGen$Uncached extends TStringInternalNodes.LastIndexOfCodePointNode {

    TStringInternalNodesFactory$LastIndexOfCodePointNodeGen$Uncached() {
    }

    @Override
    @CompilerDirectives.TruffleBoundary
    int execute(Node $node, AbstractTruffleString a, Object arrayA, int offsetA, TruffleString.Encoding encoding, int fromIndex, int codepoint, int maxIndex) {
        // Checks the guards in the same order as the inlined form, so both forms choose the same
        // path.
        if (TStringGuards.isFixedWidth(offsetA /* is-fixedWidth-start */)) {
            return TStringInternalNodes.LastIndexOfCodePointNode.doFixedWidth($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, TStringOpsNodesFactory.RawLastIndexOfCodePointNodeGen.getUncached());
        } else if (!TStringGuards.isFixedWidth(offsetA /* is-decode-start */)) {
            return TStringInternalNodes.LastIndexOfCodePointNode.decode($node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex, TruffleStringIteratorFactory.InternalNextNodeGen.getUncached());
        } else {
            // Reached only if both guards fail; the eight nulls match the eight reported values.
            throw new UnsupportedSpecializationException(this, new Node[] { null, null, null, null, null, null, null, null }, $node, a, arrayA, offsetA, encoding, fromIndex, codepoint, maxIndex);
        }
    }

    @Override
    public NodeCost getCost() {
        // Reports MEGAMORPHIC because one shared instance serves every case.
        return NodeCost.MEGAMORPHIC;
    }

    @Override
    public boolean isAdoptable() {
        // Returns false so the shared instance is never adopted into a tree.
        return false;
    }

}
